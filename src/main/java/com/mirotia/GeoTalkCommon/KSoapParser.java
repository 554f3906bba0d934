package com.mirotia.GeoTalkCommon;

import com.generic.Globals;

import java.lang.reflect.Field;

public class KSoapParser {
    private static String emptyAnyType = "anytype{}";
    public static void parseSubResponseClass(String respTag,Object classOut,String respParent, int idx){
        for(int i=0;i<idx;i++){
            respTag = respTag.substring(respTag.indexOf(respParent + "=") + respParent.length() + 1);
        }
        Globals.logIt("RESPTAG SUBBED IS ",respTag);
    }

    /**
     * Fills declared fields from "name=value;" pairs in ksoap toString text, matching whole names;
     * empty values and "anytype{}" become "". Fields not found keep their value, and every matched
     * field must be a String.
     */
    public static void parseClass(String respTag,Object classOut) throws IllegalAccessException {
        Class clazz = classOut.getClass();Field[] fields = clazz.getDeclaredFields();String strValue = "";
        for(int i=0; i<fields.length; i++) {
            fields[i].setAccessible(true);String valtag = fields[i].getName() + "=";
            // An entry's name follows "{" or "; ", so "ID=" inside "EvtID=" is passed over.
            int at = respTag.indexOf(valtag);
            while(at > 0 && respTag.charAt(at - 1) != '{' && respTag.charAt(at - 1) != ' '){at = respTag.indexOf(valtag, at + 1);}
            if(at > -1){
                strValue = respTag.substring(at + valtag.length(),respTag.indexOf(";",at));
                if(fields[i].getName().equalsIgnoreCase("gpspassed")){Globals.logIt("BATCH","GPS PASSED " + strValue);}
                if(strValue.length() == 0 || strValue.equalsIgnoreCase(emptyAnyType)){fields[i].set(classOut,"");}
                else{fields[i].set(classOut,strValue);}
            }
            else{
                if(fields[i].getName().equalsIgnoreCase("gpspassed")){Globals.logIt("BATCH", "DID NOT CONTAIN GPS PASSED");}
            }
        }
    }
    public static String pullTagFromSoapEnv(String soapEnv,String valtag){
        if(!valtag.endsWith("=")){valtag += "=";}
        // A missing name or missing ";" after it makes indexOf return -1 and substring throw.
        return soapEnv.substring(soapEnv.indexOf(valtag) + valtag.length(), soapEnv.indexOf(";", soapEnv.indexOf(valtag)));
    }
}
