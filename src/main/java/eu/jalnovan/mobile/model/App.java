/*
 * Application subclass that installs MultiDex before any other startup code runs and keeps a
 * static reference to itself once created.
 */
package eu.jalnovan.mobile.model;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class App extends Application {

    private static App instance;

    @Override
    protected void attachBaseContext (Context base){
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        App.instance = this;
    }

}
