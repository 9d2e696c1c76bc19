/*
 * Starts ACRA crash reporting for the whole app when the application is created, before any
 * activity runs.
 */
package com.belteza.monsterdefense;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")

public class GameApplication extends Application {


    @Override
    public void onCreate() {
        ACRA.init(this);
        super.onCreate();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }
 
}
