/*
 * A lazily created singleton whose getter is synchronized. sendMessage calls setChanged first
 * because Observable.notifyObservers does nothing unless the object is marked changed.
 */
package com.evratia.ledmanager.app.core.model;

import java.util.Observable;

/**
 * The one observable of the app: screens add themselves as observers and receive every event
 * (AdvancedActivity.ActivityEvent) passed to sendMessage.
 */
public class LedObservable extends Observable {
    private static LedObservable instance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized LedObservable getInstance() {
        if (instance == null) {
            instance = new LedObservable();
        }
        return instance;
    }

    public void sendMessage(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
