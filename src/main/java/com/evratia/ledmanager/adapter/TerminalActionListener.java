/*
 * Callbacks a terminal list raises on clicks on online or offline terminals and on removal, the
 * latter two with the row index.
 */
package com.evratia.ledmanager.adapter;

import com.evratia.commondata.LedTerminateInfo;

public interface TerminalActionListener {
    void onOnlineTerminalClick(LedTerminateInfo terminalInfo);
    void onOfflineTerminalClick(LedTerminateInfo terminalInfo, int index);
    void onTerminalRemoved(LedTerminateInfo terminalInfo, int index);
}
