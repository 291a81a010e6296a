package com.belratix.app;

import android.app.Application;

import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.ServerClient;

/** The app's start: configuration, the game server's address (setting "belratix.server.url"), the page tracking. */
public class ShopApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init();
        ServerClient.baseUrl = System.getProperty("belratix.server.url", "http://" + AppConfig.BASE_HOST);
        AppBase.init(this);
    }
}
