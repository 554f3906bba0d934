// Stand-in for the ksoap2 SOAP client library (not served by any registry): own code written
// from the app's callers, with only the members the app uses.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public SoapEnvelope(int version) {
    }
}
