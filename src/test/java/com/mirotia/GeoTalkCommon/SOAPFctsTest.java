/*
 * Runs the connection call through SOAPFcts.sendSOAPRequest against an in-process HTTP server that
 * offers two URLs. The first URL answers 500 and the second a canned SOAP reply. The /svc handler
 * records the SOAPAction header and the request body in fields, and the test checks those after
 * the call returns. It then checks the namespace, the XML escaping of the ApplicationID value,
 * that index 1 became the last good server, and that the parsed ConnectionInfo survives a Parcel
 * round trip. tearDown puts back the static URL list and last-good index that the test changed.
 */
package com.mirotia.GeoTalkCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.generic.AppHost;
import com.generic.Globals;
import com.mirotia.Helpers.ConnectionInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

/** The connection call as InitGT makes it, through the SOAP client, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class SOAPFctsTest {
    private HttpServer server;
    /**
     * Set on the server's handler thread and read only after sendSOAPRequest has returned; stays
     * empty if /svc is never reached.
     */
    private String action = "";
    private String request = "";

    @After
    public void tearDown() {
        // Globals is static, so without restoring the URL list and the last-good index, later
        // tests would still aim at this stopped server.
        server.stop(0);
        Globals.SVC_URL_ARRAY = Globals.SVC_URL_ARRAY_DEFAULT;
        Globals.SVC_LAST_GOOD_SERVER = -1;
    }

    @Test
    public void connectionCallFailsOverAndFillsConnectionInfo() throws Exception {
        AppHost.settle();
        // Reset first so that seeing 1 afterwards proves this call's failover set it.
        Globals.SVC_LAST_GOOD_SERVER = -1;
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // root URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/down", ex -> {
            // A length of -1 sends the 500 with no body, so the client has to go on to the next
            // URL.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.createContext("/svc", ex -> {
            action = ex.getRequestHeaders().getFirst("SOAPAction");
            request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // One row with ConnectionID 12, an empty DeviceID, a URL root and a 30-second sleep
            // timeout, which are the values checked after parsing.
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                    + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<getConnectionIDxmlResponse xmlns=\"geotalker_voicenet_GeoTalkSvcX\">"
                    + "<getConnectionIDxmlResult><ROOT xmlns=\"\"><row><LastConnectionID>11</LastConnectionID><ConnectionID>12</ConnectionID>"
                    + "<DeviceID></DeviceID><function_UrlRoots>http://a.example/x.asmx</function_UrlRoots>"
                    + "<cfg_sleepTimeoutSeconds>30</cfg_sleepTimeoutSeconds></row></ROOT>"
                    + "</getConnectionIDxmlResult></getConnectionIDxmlResponse></soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        // The order matters: /down is index 0 and /svc index 1, so the last good server ending at
        // 1 shows that the call failed over.
        Globals.SVC_URL_ARRAY = new String[] {root + "/down", root + "/svc"};

        Hashtable<String, String> ht = new Hashtable<String, String>();
        // The ampersand and angle brackets must reach the body as &amp;, &lt; and &gt;.
        ht.put("ApplicationID", "com.generic_1 & <x>");
        // Threads alive before the call, so that afterwards only Timer threads the call started
        // are waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Object response = SOAPFcts.sendSOAPRequest(Globals.soapGetConnIDXmlFunction, ht, 110, true);
        // each attempt's 10 s watchdog ends with it
        assertTrue(AppHost.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")), 2000));

        assertEquals("geotalker_voicenet_GeoTalkSvcX/getConnectionIDxml", action);
        assertTrue(request, request.contains("<getConnectionIDxml xmlns=\"geotalker_voicenet_GeoTalkSvcX\""));
        assertTrue(request, request.contains(
                "<ApplicationID i:type=\"d:string\">com.generic_1 &amp; &lt;x&gt;</ApplicationID>"));
        assertEquals(1, Globals.SVC_LAST_GOOD_SERVER);
        ConnectionInfo connInfo = null;
        // The result text is split at each row=anyType{ marker, and each piece is parsed into a
        // fresh ConnectionInfo. The checks therefore see the last row, and the text before the
        // first marker is parsed but then replaced.
        for (String row : ((SoapObject) response).getProperty(0).toString().split("row\\=anyType\\{")) {
            connInfo = new ConnectionInfo();
            KSoapParser.parseClass(row, connInfo);
        }
        assertEquals("12", connInfo.getConnectionID());
        assertEquals("", connInfo.getDeviceID());
        assertEquals("http://a.example/x.asmx", connInfo.getFunction_UrlRoots());
        assertEquals("30", connInfo.getCfg_sleepTimeoutSeconds());
        // handed on as a Parcelable, the settings come back whole
        Parcel parcel = Parcel.obtain();
        connInfo.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        ConnectionInfo copy = ConnectionInfo.CREATOR.createFromParcel(parcel);
        assertEquals("30", copy.getCfg_sleepTimeoutSeconds());
        assertEquals("12", copy.getConnectionID());
    }
}
