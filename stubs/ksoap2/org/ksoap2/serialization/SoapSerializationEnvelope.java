// Stand-in for the ksoap2 SOAP client library (not served by any registry): own code written
// from the app's callers, with only the members the app uses.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** A SOAP 1.1 envelope: writes bodyOut as the request and reads the reply's Body into bodyIn. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    /** The Body's first element of the reply, as a SoapObject. */
    public Object bodyIn;
    public Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The only child of bodyIn; null when it has none, a Vector of them when it has several. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    /** The request document for bodyOut; every property is sent as an xsd:string. */
    public String createRequest() {
        SoapObject out = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
        sb.append('<').append(out.name).append(" xmlns=\"").append(escape(out.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (int i = 0; i < out.getPropertyCount(); i++) {
            String name = out.getPropertyName(i);
            sb.append('<').append(name).append(" i:type=\"d:string\">")
                    .append(escape(String.valueOf(out.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        sb.append("</").append(out.name).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads a reply into bodyIn; a SOAP Fault becomes an IOException. */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (!ENV.equals(parser.getNamespace()) || !"Body".equals(parser.getName())) {
                readElement(parser, true);
                continue;
            }
            if (parser.nextTag() == XmlPullParser.START_TAG) {
                SoapObject first = (SoapObject) readElement(parser, true);
                if (ENV.equals(first.namespace) && "Fault".equals(first.name)) {
                    throw new IOException("SOAP Fault: " + (first.hasProperty("faultstring")
                            ? first.getProperty("faultstring") : first));
                }
                bodyIn = first;
            }
            return;
        }
        throw new XmlPullParserException("no SOAP Body in the reply");
    }

    /**
     * Reads the element at the parser's START_TAG through its END_TAG. An element with child
     * elements, an empty one (printed anyType{}) or a forced one is a SoapObject; a leaf with text
     * is that text.
     */
    private static Object readElement(XmlPullParser parser, boolean asObject)
            throws IOException, XmlPullParserException {
        SoapObject so = new SoapObject(parser.getNamespace(), parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            so.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                so.addProperty(childName, readElement(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the reply");
            }
        }
        if (asObject || so.getPropertyCount() > 0 || text.length() == 0) {
            return so;
        }
        return text.toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
