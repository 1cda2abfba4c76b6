/*
 * Application subclass that stores the application context in a static field during onCreate, so
 * code without its own context can reach one.
 */
package com.lorrorio.shakeflashlight;

import android.app.Application;
import android.content.Context;

public class AppClass extends Application{
    
    public static Context appContext ;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext  = getApplicationContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
