// Stand-in for the ksoap2 SOAP client library (not served by any registry): own code written
// from the app's callers, with only the members the app uses.
package org.ksoap2;

/** One HTTP header: a request header to send or a response header received. */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
