/*
 * Keeps a static handle to the running application and starts the X5 SDK environment when the
 * application is created.
 */
package com.bravelor.mudgame;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application {

    private static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application=this;
        QbSdk.initX5Environment(this.getApplicationContext(),null);
    }

    public static MyApplication getInstance(){
        return application;
    }
}
