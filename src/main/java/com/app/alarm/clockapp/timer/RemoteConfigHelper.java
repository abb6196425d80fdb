/*
 * Keeps one lazily made wrapper over the Firebase Remote Config instance and sets the in-app
 * defaults when it is made. getString returns the active value for a key, which is the in-app
 * default until fetched values are activated, since nothing here fetches.
 */
package com.app.alarm.clockapp.timer;

import com.app.alarm.clockapp.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Gives the screens the values of Firebase Remote Config, with the in-app defaults of
 * res/xml/remote_config_defaults.xml.
 */
public class RemoteConfigHelper {
    private static RemoteConfigHelper instance;
    private final FirebaseRemoteConfig remoteConfig;

    private RemoteConfigHelper() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static synchronized RemoteConfigHelper getInstance() {
        if (instance == null) {
            instance = new RemoteConfigHelper();
        }
        return instance;
    }

    public String getString(String key) {
        return remoteConfig.getString(key);
    }
}
