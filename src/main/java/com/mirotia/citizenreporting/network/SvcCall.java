/*
 * Holds what AsyncCall needs to send one service call: function name, namespace, connection ID,
 * command and a response object for the reply. The Context constructor reads the connection ID
 * from the ConnectionDefaults that AsyncCall saved in baseValues.cd, so it needs a completed
 * initialization call. The String constructor takes the ID directly.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotia.citizenreporting.GenFct;

import java.io.Serializable;
import java.util.Hashtable;

public class SvcCall implements Serializable{
    private static final long serialVersionUID = 3822303383743742215L;
    public String fctName="";
    public String SVC_XMLNS = "geotalker_ilchost_crep";
    public String connectionId;
    public AsyncCall.NETWORK_CALLS cmd;
    public String dateSent;
    public GenericResp resp;

    public SvcCall(){
    }

    protected SvcCall(Context con){
        ConnectionDefaults cd = (ConnectionDefaults)GenFct.loadSettingsObject(con, "baseValues.cd");
        connectionId = ((ConnectionDefaults.ConnectionDefaultsResp)(cd.resp)).getConnectionID();
        cmd = null;
        fctName = "";
        dateSent = "";
    }

    protected SvcCall(String _connectionId){
        connectionId = _connectionId;
        cmd = null;
        fctName = "";
        dateSent = "";
    }

    public Hashtable<String, Object> packageObj(Context con){
        Hashtable<String, Object> ht = new Hashtable<String, Object>();
        SharedPreferences settings = con.getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
        String uniqueId = settings.getString(GenFct.PREFS_ID, "");
        // Every call sends the same application ID.
        ht.put("ApplicationID", "01");
        ht.put("DeviceID", uniqueId);
        // Hashtable rejects null values, so a null connectionId makes this put throw
        // NullPointerException.
        ht.put("ConnectionID", connectionId);

        return ht;
    }

    public String getSVC_XMLNS() {
        return SVC_XMLNS;
    }


    public String getFctName() {
        return fctName;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
