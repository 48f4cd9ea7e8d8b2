/*
 * The static instance is set in onCreate, so context() returns null until the application has
 * started; getProxy builds the proxy on its first call and keeps it on the application object.
 */
package com.miverex.mood;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The application: hands out the application context and the one video cache proxy.
 */
public class AppContext extends Application {

    private static AppContext instance;

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context context() {
        return instance;
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast works only while this class is the app's application class; otherwise it throws
        // ClassCastException.
        AppContext app = (AppContext) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
