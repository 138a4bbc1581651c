/*
 * Lets a fragment reach its host's observable through getObservable, which each subclass supplies.
 */
package com.evratia.ledmanager.app;

import android.support.v7.app.AppCompatActivity;

import java.util.Observable;

/**
 * An activity whose fragments observe its events (see base.BaseFragment).
 */
public abstract class ObservableActivity extends AppCompatActivity {

    public abstract Observable getObservable();
}
