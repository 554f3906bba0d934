/*
 * Sends a ksoap2 SOAP request, failing over across Globals.SVC_URL_ARRAY. Each attempt builds a
 * SoapObject from the property table, wraps it in an envelope of the given version, arms a
 * 10-second watchdog and calls the transport. On success it returns the response and stores the
 * server index in SVC_LAST_GOOD_SERVER, so the next call starts there. A failure sets webSvcError
 * and moves to the next server, but when an explicit root URL is given one failure ends the loop.
 * The static flags are shared by all callers.
 */
package com.mirotia.GeoTalkCommon;

import android.util.Log;

import com.generic.Globals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SOAPFcts {
    public static boolean webSvcError = false;
    public static boolean timedOut = false;
    public static Object sendSOAPRequest(String SOAP_Function, Hashtable<String,String> props, int verNum,
                                         boolean dotnet){
        // Empty strings select the server list, the default namespace and the default action
        // prefix.
        return sendSOAPRequest(SOAP_Function,props,verNum,dotnet,"","","");
    }

    public static Object sendSOAPRequest(String SOAP_Function, Hashtable<String,String> props, int verNum,
                                         boolean dotnet, final String svcRoot, String svcXMLNS, String svcPrefix){
        // result starts as "", so a call in which every server fails returns an empty string, and
        // only a failure to create the timer returns null.
        boolean wasSuccess = false;Object result = "";String svcURL;
        // SVC_URL_FAILURES serves as the current server index and starts at the last good server,
        // or at 0 when none is recorded (-1).
        Globals.SVC_URL_FAILURES = Globals.SVC_LAST_GOOD_SERVER > -1 ? Globals.SVC_LAST_GOOD_SERVER:0;
        ArrayList<Integer> alTriedSvr = new ArrayList<Integer>();
        Globals.logIt("TRYING","COUNT: " + String.valueOf(Globals.SVC_URL_FAILURES));
        // Each attempt is recorded, so the loop makes at most one try per array entry even though
        // the index wraps; with three servers and last good 2, it tries 2, 0, 1.
        while(!wasSuccess && alTriedSvr.size() < Globals.SVC_URL_ARRAY.length){
            if(Globals.SVC_URL_FAILURES > Globals.SVC_URL_ARRAY.length-1){Globals.SVC_URL_FAILURES = 0;}
            if(svcRoot == null || svcRoot.equalsIgnoreCase("")){
                svcURL = Globals.SVC_URL_ARRAY[Globals.SVC_URL_FAILURES];
            }
            else{
                svcURL = svcRoot;
            }
            alTriedSvr.add(Globals.SVC_URL_FAILURES);
            final HttpTransportSE transport = new HttpTransportSE(svcURL);Globals.logIt("TRYING","URL: " + svcURL);
            transport.debug = true;
            SoapObject myObject;
            // svcXMLNS and svcPrefix must be non-null because equalsIgnoreCase is called on them,
            // and an empty value selects the default.
            if(svcXMLNS.equalsIgnoreCase("")){myObject = new SoapObject("geotalker_voicenet_GeoTalkSvcX", SOAP_Function);}else{
                myObject = new SoapObject(svcXMLNS, SOAP_Function);
            }
            // Hashtable enumeration order is unspecified, so parameters may not appear in the
            // order they were put.
            Enumeration<String> keys = props.keys();
            while(keys.hasMoreElements()){
                String key = keys.nextElement();
                myObject.addProperty(key, props.get(key));
            }
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(verNum);
            envelope.dotNet = dotnet;
            envelope.setOutputSoapObject(myObject);
            Globals.logIt("BATCH", "OUT SOAP OBJ: " + String.valueOf(myObject));
            TimerTask tt;Timer theTimer;

            try{
                // Watchdog: after 10 seconds it flags timedOut and resets the transport to end a
                // call still running. The timer is cancelled once the attempt ends, ending its thread.
                theTimer = new Timer();tt = new TimerTask(){
                    @Override
                    public void run(){
                        Globals.logIt("TT FIRED","FIRED");timedOut = true;
                        transport.reset();
                    }
                };
            }catch(Exception exc){return null;}
            try {
                theTimer.schedule(tt, 10000L);ArrayList<HeaderProperty> al = new ArrayList<HeaderProperty>();
                String prefix;
                if(svcPrefix.equalsIgnoreCase("")){prefix = "geotalker_voicenet_GeoTalkSvcX/";} else{prefix = svcPrefix;}
                // The SOAPAction is the prefix followed by the function name, for example
                // "geotalker_voicenet_GeoTalkSvcX/" plus SOAP_Function.
                List<HeaderProperty> hl = transport.call(prefix +
                        SOAP_Function, envelope,al);
                // The watchdog is cancelled as soon as the call returns, and header-logging errors
                // are caught here so they never count as a server failure.
                tt.cancel();timedOut = false;try{
                Globals.logIt("HEADERS",String.valueOf(hl.size()));
                for(int i=0;i<hl.size();i++){HeaderProperty hp = hl.get(i);
                Globals.logIt("HEADERS", "Header" + String.valueOf(i) + "=" + hp.getKey() + " / " + hp.getValue());}}
                catch(Exception exc){
                    try{
                        exc.printStackTrace();if(exc != null){Log.e("EXCEPTION HEADERS:", exc.getMessage());}}catch(Exception exc2){Log.e("EXCEPTION:", "LOG ISSUE");}}
                // A fault thrown by getResponse is handled by the catch blocks below like any
                // other failed attempt.
                result = envelope.getResponse();wasSuccess = true;Globals.SVC_LAST_GOOD_SERVER = Globals.SVC_URL_FAILURES;
            }
            catch (IOException e) {tt.cancel();webSvcError = true;Globals.logIt("SOAPFcts","SVC ERROR1:" + e.getMessage());
                // With the server list, advance to the next index and retry; with an explicit root
                // there is nothing to fail over to, so stop.
                if(svcRoot == null || svcRoot.equalsIgnoreCase("")){Globals.SVC_URL_FAILURES++;continue;}else{break;}}
            catch (XmlPullParserException e) {tt.cancel();webSvcError = true;Globals.logIt("SOAPFcts","SVC ERROR2:" + e.getMessage());
                if (svcRoot == null || svcRoot.equalsIgnoreCase("")){Globals.SVC_URL_FAILURES++;continue;}else{break;}}
            catch (Exception exc1) {tt.cancel();webSvcError = true;Globals.logIt("SOAPFcts","SVC ERROR3:" + exc1.getMessage());
                if (svcRoot == null || svcRoot.equalsIgnoreCase("")){Globals.SVC_URL_FAILURES++;continue;}else{break;}}
            finally {theTimer.cancel();}
        }

        // The index is reset after the loop, and the next call restarts from SVC_LAST_GOOD_SERVER.
        Globals.SVC_URL_FAILURES = 0;
        return result;
    }

}
