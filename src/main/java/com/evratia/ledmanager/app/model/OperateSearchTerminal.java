/*
 * Immutable event carrying one flag, fixed in the constructor; receivers read it through isSearch.
 */
package com.evratia.ledmanager.app.model;

/**
 * Posted on EventBus when the main window gains (true: search again) or loses (false: stop the
 * search) focus.
 */
public class OperateSearchTerminal {

    private boolean search;

    public OperateSearchTerminal(boolean search) {
        this.search = search;
    }

    public boolean isSearch() {
        return search;
    }
}
