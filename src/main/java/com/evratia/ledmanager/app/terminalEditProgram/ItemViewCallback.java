/*
 * Callback interface that hands one View to its accept method.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.view.View;

public interface ItemViewCallback {

    void accept(View view);
}
