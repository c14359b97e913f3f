/*
 * Installs MultiDex in attachBaseContext, which runs before onCreate and before any component,
 * then stores Utils.isCredaiApp once in a process-wide flag.
 */
package com.app.knimbusnewapp.util;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MyApplication extends Application{

    public static boolean isCredaiApp = false;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //Solving Multidex Method limit problem
        MultiDex.install(this);

        isCredaiApp = Utils.isCredaiApp(this);
    }
}
