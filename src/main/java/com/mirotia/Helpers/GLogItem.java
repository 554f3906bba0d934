/*
 * Holds one GPS fix and turns it into XML. The fix is a capture time, position, accuracy,
 * altitude, heading and speed as strings, and a GPS time. toXmlDocument builds a standalone DOM
 * tree rooted at a gLogItem element, with one child element per field. toXmlString serializes that
 * tree without an XML declaration and logs the text. A caller building a larger request can adopt
 * the root element of toXmlDocument's result into its own tree.
 */
package com.mirotia.Helpers;

import com.generic.Globals;

import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GLogItem implements Serializable {

	private static final long serialVersionUID = 3821105583743743347L;

	/**
	 * Printed with no zone offset, so the text reads in whatever zone this DateTime carries; the
	 * no-arg constructor uses UTC.
	 */
	private DateTime Timestamp;
	private String Latitude;
	private String Longitude;
	private String Accuracy;
	private String Altitude;
	private String AltitudeAccuracy;
	private String Heading;
	private String Speed;
	/**
	 * Unlike Timestamp, this is printed with a zone offset, so a UTC value ends in "+0000".
	 */
	private DateTime gpsDate;

	/**
	 * Both times start at the current UTC instant and every string starts empty, so toXmlDocument
	 * has non-null text for each element.
	 */
	public GLogItem() {
		Timestamp = DateTime.now(DateTimeZone.UTC);
		Latitude = "";
		Longitude = "";
		Accuracy ="";
		Altitude = "";
		AltitudeAccuracy = "";
		Heading = "";
		Speed = "";
		gpsDate = DateTime.now(DateTimeZone.UTC);
	}

	/**
	 * Stores the arguments as given; the strings are not parsed or checked.
	 */
	public GLogItem(DateTime inTimestamp, String inLat, String inLng, String inAcc, String inAlt, String inAltAcc,
			String inHeading, String inSpeed,DateTime inGpsDate) {
		Timestamp=inTimestamp;
		Latitude=inLat;
		Longitude = inLng;
		Accuracy = inAcc;
		Altitude = inAlt;
		AltitudeAccuracy = inAltAcc;
		Heading = inHeading;
		Speed = inSpeed;
		gpsDate = inGpsDate;
	}

	// Builds a standalone document whose root element can be adopted into a parent document
	public Document toXmlDocument() {
		// Any exception while building lands in the catch below, which yields null rather than a
		// partly built tree.
		Document document = null;
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			document = docBuilder.newDocument();
			// The only child of the document, so callers reach this element through
			// document.getFirstChild().
			Element rootElement = document.createElement("gLogItem");
			document.appendChild(rootElement);

			//Convert all datetime fields to strings for xml building
			DateTimeFormatter  fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
			String dtStr = fmt.print(Timestamp);

			// The pattern adds "Z", so gpsDate carries its offset while Timestamp does not.
			fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss Z");
			String dtStr2 = fmt.print(gpsDate);

			//Timestamp
			Element ts = document.createElement("Timestamp");
			ts.appendChild(document.createTextNode(dtStr));
			rootElement.appendChild(ts);
			//Latitude string
			Element l1 = document.createElement("Latitude");
			l1.appendChild(document.createTextNode(Latitude));
			rootElement.appendChild(l1);
			//Longitude string
			Element l2 = document.createElement("Longitude");
			l2.appendChild(document.createTextNode(Longitude));
			rootElement.appendChild(l2);
			//Accuracy string
			Element a1 = document.createElement("Accuracy");
			a1.appendChild(document.createTextNode(Accuracy));
			rootElement.appendChild(a1);
			//Altitude string
			Element a2 = document.createElement("Altitude");
			a2.appendChild(document.createTextNode(Altitude));
			rootElement.appendChild(a2);
			//AltitudeAccuracy string
			Element a3 = document.createElement("AltitudeAccuracy");
			a3.appendChild(document.createTextNode(AltitudeAccuracy));
			rootElement.appendChild(a3);
			//Heading string
			Element h1 = document.createElement("Heading");
			h1.appendChild(document.createTextNode(Heading));
			rootElement.appendChild(h1);
			//Speed string
			Element s1 = document.createElement("Speed");
			s1.appendChild(document.createTextNode(Speed));
			rootElement.appendChild(s1);
			//GpsDate string
			Element g1 = document.createElement("gpsDate");
			g1.appendChild(document.createTextNode(dtStr2));
			rootElement.appendChild(g1);


		} catch (Exception e) {
			document = null;
		}
		return document;
	}

	/**
	 * Serializes toXmlDocument's tree with an identity transform, omitting the XML declaration so
	 * the text can be embedded; any exception is printed and the empty string is returned.
	 */
	public String toXmlString() {
		String xmlBuild = "";

		try {
			Document doc = toXmlDocument();

			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(domSource, result);
			StringBuffer sb = writer.getBuffer();
			// Every call logs the full XML under the "BATCH" tag before returning it.
			Globals.logIt("BATCH", "XML GPS LOG ITEM: " + sb.toString());

			xmlBuild = sb.toString();
		} catch (Exception pce) {
			pce.printStackTrace();
		}
		return xmlBuild;
	}

	public DateTime getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(DateTime timestamp) {
		Timestamp = timestamp;
	}
}
