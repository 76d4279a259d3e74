/*
 * Hands Ids the application context when the process starts, ahead of every activity.
 */
package com.rentato.main;

import android.app.Application;

import com.rentato.util.Ids;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Ids.init(this);
    }
}
