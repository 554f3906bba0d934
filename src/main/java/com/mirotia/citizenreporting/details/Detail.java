package com.mirotia.citizenreporting.details;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The report being filled in: its location, comments and the value picked per category. The
 * picked values are shared by every Detail (getValues is static).
 */
public class Detail {
    private static ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();
    public String lat;
    public String lon;
    public String comments = "";

    public static ConcurrentHashMap<String, String> getValues() {
        return values;
    }
}
