/*
 * Sends one report through logCustomerReport, with the connection ID taken from the saved
 * defaults. packageObj merges the base fields with the report's picked values, sent both as one
 * JSON string and as separate keys. It also adds the stored user details, plus comments and
 * coordinates read from GenFct.currentReport and GenFct.lastLoc.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotia.citizenreporting.GenFct;
import com.mirotia.citizenreporting.details.Detail;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackReport extends SvcCall {
    Detail report;


    public FeedbackReport(Context con, Detail _detail){
        super(con);
        report = _detail;
        cmd = AsyncCall.NETWORK_CALLS.CMD_ISSUE_REPORT;
        fctName = "logCustomerReport";
    }

    public Hashtable<String, Object> packageObj(Context con){
        Hashtable<String, Object> s = super.packageObj(con);

        try {
            // If building the JSON throws, pickedValues is left out and the rest is still sent.
            JSONObject jo = new JSONObject(report.getValues());
            s.put("pickedValues", jo.toString());
        }
        catch(Exception e){
        }
        // Picked values are added after the base fields and before the fixed keys below. A picked
        // value named ConnectionID therefore replaces the base one, while one named DeviceID is
        // replaced by the stored ID; a null value throws from Hashtable.put.
        for (Map.Entry<String,String> entry : report.getValues().entrySet())  {
            String  key = entry.getKey();
            String val = entry.getValue();
            s.put(key, val);
        }
        SharedPreferences settings = con.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
        s.put("DeviceID", settings.getString(GenFct.PREFS_ID, ""));
        s.put("strName", settings.getString(GenFct.PREFS_NAME, ""));
        s.put("strEmail", settings.getString(GenFct.PREFS_EMAIL, ""));
        s.put("strIType", "");
        // Comments and location come from the static currentReport, not from the report field, so
        // it must be set before packing.
        s.put("strText", GenFct.currentReport.comments);
        s.put("Latitude", String.valueOf(GenFct.currentReport.lat));
        s.put("Longitude", String.valueOf(GenFct.currentReport.lon));

        if (GenFct.lastLoc != null) {
            s.put("ReportLatitude", String.valueOf(GenFct.lastLoc.getLatitude()));
            s.put("ReportLongitude", String.valueOf(GenFct.lastLoc.getLongitude()));
        }
        else{
            s.put("ReportLatitude", "");
            s.put("ReportLongitude", "");
        }
        System.out.println(s);
        return s;
    }

    public class FeedbackReportResp {

    }

}
