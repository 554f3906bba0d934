/*
 * Sends one SOAP call with kSOAP and returns the response object, trying each configured service
 * URL in turn until one answers. Static counters remember which URL last succeeded, so the next
 * call starts there. The flags webSvcError and timedOut expose the outcome to other code. A
 * non-empty svcRoot bypasses the URL list and gets a single attempt.
 */
package com.mirotia.citizenreporting.network.soap;

import android.util.Log;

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
    /**
     * Set true on any failed attempt; nothing in this class sets it back to false.
     */
    public static boolean webSvcError = false;
    /**
     * Set by the timer task when a call runs past ten seconds, and cleared after a call returns in
     * time.
     */
    public static boolean timedOut = false;
    public static String[] SVC_URL_ARRAY = {"http://service.example/soap/crep.asmx",};
    /**
     * Used as the index into SVC_URL_ARRAY of the URL being tried, advanced after each failure and
     * wrapped to 0.
     */
    private static int SVC_URL_FAILURES = 0;
    /**
     * Index of the last URL that answered; the next request starts from it.
     */
    private static int SVC_LAST_GOOD_SVR = 0;


    /**
     * Returns envelope.getResponse() on success, or the empty string when every attempt fails.
     * Each entry of props becomes a request property, verNum is the envelope's SOAP version and
     * dotnet switches .NET encoding.
     */
    public static Object sendSOAPRequest(String SOAP_Function, Hashtable<String, Object> props, int verNum, boolean dotnet, String svcRoot, String svcXMLNS, String svcPrefix) {
        boolean wasSuccess = false;
        Object o = "";
        // Starts from the last good URL. Example: with three URLs and last good 1, attempts go to
        // 1, then 2, then wrap to 0.
        SVC_URL_FAILURES = (SVC_LAST_GOOD_SVR > -1) ? SVC_LAST_GOOD_SVR : 0;

        ArrayList<Integer> alTriedSvr = new ArrayList<Integer>();

        // Stops after a success or once as many attempts as there are URLs have been made, so each
        // URL gets at most one try per call.
        while (!wasSuccess && alTriedSvr.size() < SVC_URL_ARRAY.length) {
            if (SVC_URL_FAILURES > (SVC_URL_ARRAY.length - 1)) {
                SVC_URL_FAILURES = 0;
            }

            // A non-empty svcRoot overrides the list, and the failure handlers then break instead
            // of advancing.
            String svcURL = (svcRoot != null && !svcRoot.equalsIgnoreCase("")) ? svcRoot : SVC_URL_ARRAY[SVC_URL_FAILURES];
            alTriedSvr.add(SVC_URL_FAILURES);

            final HttpTransportSE transport = new HttpTransportSE(svcURL);
            Log.d("TRYING", "URL: " + svcURL);

            transport.debug = true;

            SoapObject myObject = new SoapObject(svcXMLNS, SOAP_Function);

            Enumeration<String> en = props.keys();
            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                myObject.addProperty(obj.toString(), props.get(obj));
            }

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(verNum);
            envelope.dotNet = dotnet;
            envelope.setOutputSoapObject(myObject);

            Timer theTimer = null;
            TimerTask tt = null;

            try {
                theTimer = new Timer();
                // aborts the call if it takes longer than 10 seconds
                tt = new TimerTask() {
                    @Override
                    public void run() {
                        timedOut = true;
                        transport.reset();
                    }
                };

                // The task fires once after 10000 ms unless it is cancelled first, as happens as
                // soon as the call returns or fails.
                theTimer.schedule(tt, 10000);

                ArrayList al = new ArrayList();
                String prefix = (svcPrefix.equalsIgnoreCase("")) ? svcXMLNS + "/" : svcPrefix;

                List hl = transport.call(prefix + SOAP_Function, envelope, al);
                tt.cancel();
                // Cleared only for a call that finished before the timer fired.
                timedOut = false;

                int g;

                try {
                    for (g = 0; g < hl.size(); g++) {
                        HeaderProperty header = (HeaderProperty) hl.get(g);
                    }
                } catch (final Exception exc) {
                    try {
                        exc.printStackTrace();
                        if (exc != null) {
                            Log.e("EXCEPTION HEADERS:", exc.getMessage());
                        }
                    } catch (Exception eff) {
                        Log.e("EXCEPTION:", "LOG ISSUE");
                    }
                }
                o = envelope.getResponse();
                wasSuccess = true;
                // Remembers the successful index so the next request begins there.
                SVC_LAST_GOOD_SVR = SVC_URL_FAILURES;
            } catch (IOException e) {
                tt.cancel();
                webSvcError = true;
                Log.d("SOAPFcts", "SVC ERROR1:" + e.getMessage());
                if (svcRoot == null || svcRoot.equalsIgnoreCase("")) {
                    // Moves to the next URL; the check at the top of the loop wraps it back to 0.
                    SVC_URL_FAILURES++;
                } else {
                    break;
                }
            } catch (XmlPullParserException e) {
                tt.cancel();
                webSvcError = true;
                Log.d("SOAPFcts", "SVC ERROR2:" + e.getMessage());
                if (svcRoot == null || svcRoot.equalsIgnoreCase("")) {
                    SVC_URL_FAILURES++;
                } else {
                    break;
                }
            } catch (final Exception e) {
                tt.cancel();
                webSvcError = true;
                Log.d("SOAPFcts", "SVC ERROR3:" + e.getMessage());
                if (svcRoot == null || svcRoot.equalsIgnoreCase("")) {
                    SVC_URL_FAILURES++;
                } else {
                    break;
                }
            } finally {
                // Cancels the timer on every path, so no timer outlives the attempt.
                theTimer.cancel();
            }

        }
        // Reset so the next call recomputes its start from SVC_LAST_GOOD_SVR.
        SVC_URL_FAILURES = 0;
        return o;
    }

}
