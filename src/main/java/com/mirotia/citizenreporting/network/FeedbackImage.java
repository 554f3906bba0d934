/*
 * Uploads one base64 image for a report through logCustomerReportImage, taking its connection ID
 * from the saved defaults. packageObj copies the base fields into a new table and adds the report
 * ID and the image data.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;

import com.mirotia.citizenreporting.GenFct;

import java.util.Hashtable;
import java.util.Map;

public class FeedbackImage extends SvcCall {
    String b64imgData;
    String reportId;

    public FeedbackImage(Context con, String inb64ImgData, String inReportId){
        super(con);
        cmd = AsyncCall.NETWORK_CALLS.CMD_ISSUE_IMG;
        fctName = "logCustomerReportImage";
        b64imgData = inb64ImgData;
        reportId = inReportId;
    }

    public Hashtable<String, Object> packageObj(Context con){
        Hashtable<String, Object> s = super.packageObj(con);
        Hashtable<String, Object> sConv = new Hashtable<String, Object>();
        for (Map.Entry<String,Object> entry : s.entrySet())  {
            String  key = entry.getKey();
            Object val = entry.getValue();
            sConv.put(key, val);
        }
        con.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);

        // Hashtable rejects null values, so reportId and the image data must be non-null or these
        // lines throw NullPointerException.
        sConv.put("reportId", reportId);
        sConv.put("b64ImgData", b64imgData.toString());
        return sConv;
    }

    public class FeedbackReportResp {

    }

}
