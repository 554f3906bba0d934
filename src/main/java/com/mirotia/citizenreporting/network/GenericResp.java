package com.mirotia.citizenreporting.network;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a parsed reply. The categories come back as numbered properties (prefix0, prefix1, ...)
 * whose items are named prefixN + suffixItem and hold prefixN + suffixKey (label) and
 * prefixN + suffixValue (value); AsyncCall fills the maps below from them.
 */
public class GenericResp implements Serializable {
    private static final long serialVersionUID = 3822303383743742216L;
    public ConcurrentHashMap<String, ConcurrentHashMap<String, String>> multiLoadDynamic;
    public String multiLoadDynamicPrefix;
    public ConcurrentHashMap<String, String> multiLoadDynamicFriendlyNames;
    public String suffixItem = "_item";
    public String suffixKey = "_key";
    public String suffixValue = "_value";

    public ConcurrentHashMap<String, ConcurrentHashMap<String, String>> getMultiLoad() {
        return multiLoadDynamic;
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<String, String>> getMultiLoadDynamic() {
        return multiLoadDynamic;
    }

    public ConcurrentHashMap<String, String> getMultiLoadDynamicFriendlyNames() {
        return multiLoadDynamicFriendlyNames;
    }
}
