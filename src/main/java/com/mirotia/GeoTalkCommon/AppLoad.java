/*
 * Application subclass that gathers screen metrics, the package name with its version code, and
 * the ongoing-notification id when the process starts. It then installs ACRASender as ACRA's
 * report sender so crashes are posted to the SOAP service. After the platform's onCreate, it loads
 * com.generic.CustomInit by reflection and calls its initGlobals. The connId accessors change only
 * this instance's field, and the sender keeps whatever value it received when it was constructed.
 */
package com.mirotia.GeoTalkCommon;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.generic.AndroidItems;
import com.generic.Globals;

import java.lang.reflect.Method;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class AppLoad extends Application {

    int width = 0;int height = 0;int density = 0; String appId; int notifId; private String connId;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;height = dm.heightPixels;density = dm.densityDpi;
            // Joins package name and version code with an underscore, so version 12 gives
            // "<package>_12".
            appId = getPackageManager().getPackageInfo(getPackageName(), 0).packageName + "_" + String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            notifId = AndroidItems.getOngoingNotificationID();
           }catch(Exception exc){}
        try{
            // init must run before getErrorReporter so there is a reporter to attach the sender
            // to.
            ACRA.init(this);
            ACRA.getErrorReporter().setReportSender(new ACRASender(getApplicationContext(),String.valueOf(width),String.valueOf(height),String.valueOf(density),appId,connId,String.valueOf(notifId)));
            }catch(Exception exc){Globals.logIt("APPLOAD ACRA SET:","ERR;" + exc.getMessage());}
        super.onCreate();
        try{Log.d("CUSTOM INIT","BEGIN");Class<?> clazz = Class.forName("com.generic.CustomInit");
            // The lookup passes no parameter types and invoke gets a null target, so initGlobals
            // must be static and take no arguments; any failure is only logged.
            Method m = clazz.getDeclaredMethod( "initGlobals" );m.invoke( null );}catch(Exception exc){Log.d("INIT","FAILURE" + exc.getMessage());}
    }
    public String getconnId() {
        return connId;
    }
    public void setconnId(String inconnId) {
        connId = inconnId;
    }
  }
