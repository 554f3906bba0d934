// Stand-in for the ksoap2 SOAP client library (not served by any registry): own code written
// from the app's callers, with only the members the app uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An XML element with child elements (properties) in document order. A parsed child is either a
 * SoapObject (it has child elements, or is empty) or its text as a String.
 */
public class SoapObject {
    final String namespace;
    final String name;
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<Object> values = new ArrayList<Object>();
    final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property of that name; a missing one throws. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        info.name = names.get(index);
    }

    /** The element's attribute of that (local) name, or null. */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    /** anyType{name1=value1; name2=anyType{...}; } - the text form the app parses. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("anyType{");
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
