/*
 * Contract for objects that expose a program item and accept a top-item flag.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

public interface ProgramItemHolder {

  void setTopItemView(boolean top);

  ProgramForGson.Item getItem();
}
