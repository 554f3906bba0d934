/*
 * Sends ACRA crash reports to the customer-report SOAP service. On a crash, send first cancels the
 * ongoing notification whose id it was given. It then builds a property table: the name field
 * carries the app id and device details, and the text field carries the stack trace. It posts that
 * table through SOAPFcts. All screen and id values come in as strings already formatted by the
 * caller.
 */
package com.mirotia.GeoTalkCommon;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.generic.Globals;

import java.util.Hashtable;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.ksoap2.SoapEnvelope;

public class ACRASender implements ReportSender {

    Context context;String sWidth;String sHeight;String sDensity;String sAppId;String sConnId;String sNotifId;
    public ACRASender(Context context,String sWidth,String sHeight,String sDensity,String sAppId,String sConnId,String sNotifId) {
        this.context = context;this.sWidth=sWidth;this.sHeight=sHeight;this.sDensity=sDensity;this.sAppId=sAppId;
        this.sConnId=sConnId;this.sNotifId=sNotifId;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        Log.d("I SEE","THE ERROR");
        try{
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Integer.parseInt throws on a non-numeric id, and the inner catch swallows that
                // so the report is still sent.
                try{notificationManager.cancel(Integer.parseInt(sNotifId));}catch(Throwable t){}
            }
        }catch(Exception exc){}
        Hashtable props = new Hashtable();props.put("DeviceID","");props.put("ConnectionID","CRASHREPORT");
        String devInfo = "";String errText = "";
        try{
            // Device info is pipe-separated key::value pairs, for example
            // "|phoneWidth::1080|phoneHeight::1920". If building it or reading the trace throws,
            // devInfo is blanked.
            devInfo = "ConnId::" + sConnId + "|phoneWidth::" + sWidth + "|phoneHeight::" + sHeight + "|osVersion::" + Build.VERSION.RELEASE + "|screenDensity::" + sDensity;
            errText = "ERROR:" + report.getProperty(ReportField.STACK_TRACE);
        }catch(Exception exc){devInfo = "";}
        props.put("strName","Crash Report From " + sAppId + " DEBUG: " + devInfo);props.put("strEmail", "");props.put("strIType","");props.put("strText",errText);
        // This overload uses the server list, the default namespace and the default action prefix,
        // and the returned response is ignored.
        SOAPFcts.sendSOAPRequest(Globals.soapSendCustomerReport,props, SoapEnvelope.VER11,true);

    }
}
