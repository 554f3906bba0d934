// Stand-in for the ksoap2 SOAP client library (not served by any registry): own code written
// from the app's callers, with only the members the app uses.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/** Posts a SOAP envelope to one URL over HttpURLConnection. */
public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    private volatile HttpURLConnection connection;
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Ends a call in progress (from another thread). */
    public void reset() {
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /**
     * Sends the envelope's request with the given extra request headers, reads the reply into
     * envelope.bodyIn and returns the response headers. An HTTP error status or a SOAP Fault is
     * an IOException.
     */
    public List<HeaderProperty> call(String soapAction, SoapSerializationEnvelope envelope,
                                     List<HeaderProperty> headers) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction);
            if (headers != null) {
                for (HeaderProperty h : headers) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            c.setFixedLengthStreamingMode(request.length);
            OutputStream out = c.getOutputStream();
            out.write(request);
            out.close();
            int status = c.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " " + c.getResponseMessage());
            }
            List<HeaderProperty> received = new ArrayList<HeaderProperty>();
            for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String value : e.getValue()) {
                        received.add(new HeaderProperty(e.getKey(), value));
                    }
                }
            }
            InputStream in = c.getInputStream();
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
            return received;
        } finally {
            connection = null;
            c.disconnect();
        }
    }
}
