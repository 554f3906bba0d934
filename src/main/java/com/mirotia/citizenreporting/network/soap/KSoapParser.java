/*
 * Copies values from a SOAP response into the declared fields of an object by reflection, matching
 * each field's name against the response. parseClass and pullTagFromSoapEnv scan the response text
 * for name=value; pairs, while parseClassNew asks a SoapObject for a property of the same name.
 * Both parse methods store blank or anytype{} values as an empty string.
 */
package com.mirotia.citizenreporting.network.soap;

import android.util.Log;

import java.lang.reflect.Field;

import org.ksoap2.serialization.SoapObject;

public class KSoapParser {
	// this is the detection string for anything blank
	private static String emptyAnyType = "anytype{}";


	/**
	 * Each declared field whose name followed by '=' appears in the response gets the text up to
	 * the next ';'. Fields not found keep their values, and every matched field must accept a
	 * String or Field.set throws IllegalArgumentException. Example: field city and text
	 * "city=North;zip=1;" give "North".
	 */
	public static void parseClass(String response, Object classOut) throws IllegalAccessException {
		Class inClass = classOut.getClass();
		Field[] fields = inClass.getDeclaredFields();
		int field;

		for (field = 0; field < fields.length; field++) {
			// Lets private fields be written as well as public ones.
			fields[field].setAccessible(true);

			Log.d("FIELD", "IS " + fields[field].getName());

			String valtag = fields[field].getName() + "=";

			if (response.contains(valtag)) {
				String strValue = response.substring(response.indexOf(valtag) + valtag.length(), response.indexOf(";", response.indexOf(valtag)));

				if ((strValue.length() == 0) || (strValue.equalsIgnoreCase(emptyAnyType))) {
					fields[field].set(classOut, "");
				} else {
					fields[field].set(classOut, strValue);
					Log.d("FIELD VALUE", "IS " + strValue);
				}
			}


		}
	}

	/**
	 * Same mapping as parseClass, but each value is the toString form of the SoapObject property,
	 * so no ';' delimiting is involved.
	 */
	public static void parseClassNew(SoapObject sResponse, Object classOut) throws IllegalAccessException {
		Class inClass = classOut.getClass();
		Log.d("PARSER CLASS", "IS " + inClass.toString());
		Field[] fields = inClass.getDeclaredFields();
		int field;

		for (field = 0; field < fields.length; field++) {
			fields[field].setAccessible(true);

			Log.d("PARSER FIELD", "IS " + fields[field].getName());

			String valtag = fields[field].getName();

			if (sResponse.hasProperty(valtag)) {
				Log.d("PARSER FIELD", "HAS " + fields[field].getName());
				String strValue = sResponse.getProperty(valtag).toString();

				if ((strValue.length() == 0) || (strValue.equalsIgnoreCase(emptyAnyType))) {
					fields[field].set(classOut, "");
				} else {
					fields[field].set(classOut, strValue);
					Log.d("FIELD VALUE", "IS " + strValue);
				}
			}


		}
	}

	/**
	 * Adds the trailing '=' when missing, then returns the text up to the next ';'; e.g. "id" and
	 * "id=7;x=1;" give "7".
	 */
	public static String pullTagFromSoapEnv(String response, String valtag) {
		if (!valtag.endsWith("=")) {
			valtag += "=";
		}

		return response.substring(response.indexOf(valtag) + valtag.length(), response.indexOf(";", response.indexOf(valtag)));
	}

}
