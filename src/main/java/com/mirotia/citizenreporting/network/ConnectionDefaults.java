/*
 * Describes the initialization call, getConnectionIDxml, whose reply AsyncCall parses into a
 * ConnectionDefaultsResp and saves with the call to baseValues.cd. Later calls built with
 * SvcCall(Context) read that file for the connection ID, so this call has to succeed first.
 */
package com.mirotia.citizenreporting.network;

import android.content.Context;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionDefaults extends SvcCall implements Serializable {

    private static final long serialVersionUID = 3822303383743742217L;
    public static final String CONDITION_TYPES = "GetConditionTypesDefaultsXMLDoc";
    public static final String ROAD_COND_TYPES = "GetRoadConditionsDefaultsXMLDoc";
    public static final String TRAFFIC_TYPES = "GetTrafficSpeedDefaultsXMLDoc";
    public static final String WEATHER_TYPES = "GetWeatherConditionDefaultsXMLDoc";
    public static final String VISIB_TYPES = "GetVisibilityDefaultsXMLDoc";
    public static final String MULTILOAD_TYPES = "CitRepCategory";

    public ConnectionDefaults(){
        this("");
    }

    /**
     * Uses the String constructor, so no saved file is needed; the no-argument form sends an empty
     * connection ID.
     */
    public ConnectionDefaults(String connId){
        super(connId);
        cmd = AsyncCall.NETWORK_CALLS.CMD_INITIALIZE;
        fctName = "getConnectionIDxml";
        resp = new ConnectionDefaultsResp();
    }

    public Hashtable<String, Object> packageObj(Context con){
        return super.packageObj(con);
    }


    /**
     * A non-static inner class, so each instance keeps a reference to its ConnectionDefaults and
     * serializes it along with itself.
     */
    public class ConnectionDefaultsResp extends GenericResp implements Serializable {
        private static final long serialVersionUID = 3822303383743742228L;
        String ConnectionID;

        public ConnectionDefaultsResp(){
            super();
            multiLoadDynamic = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();
            // Sets the prefix AsyncCall uses to find the numbered category objects in the reply.
            multiLoadDynamicPrefix = MULTILOAD_TYPES;
            multiLoadDynamicFriendlyNames = new ConcurrentHashMap<String, String>();
        }

        public String getConnectionID(){
            return ConnectionID;
        }
    }

}
