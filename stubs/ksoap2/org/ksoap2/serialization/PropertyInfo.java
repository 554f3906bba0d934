// Stand-in for the ksoap2 SOAP client library (not served by any registry): own code written
// from the app's callers, with only the members the app uses.
package org.ksoap2.serialization;

/** Filled by SoapObject.getPropertyInfo with the name of a property. */
public class PropertyInfo {
    public String name;
}
