/*
 * Builds the XML body of a request. It carries device and connection ids, the last file played,
 * search settings (mile range, two timeouts, roadways, states, advisory types, a directional flag,
 * an extra parameter) and a batch of GPS log items. toXmlString creates a Geotracker root, writes
 * each field as a child element in a fixed order, then moves each GLogItem's gLogItem tree under a
 * GPSLogs element. The result is serialized without an XML declaration, logged and returned. The
 * fields are only read, so one instance can be serialized again with the same content.
 */
package com.mirotia.Helpers;

import com.generic.Globals;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetPlayFilenameXML {

    /**
     * Printed without a zone offset, as in GLogItem's Timestamp; the no-arg constructor uses the
     * current UTC instant.
     */
    private DateTime CurrentTimestamp;
    private String DeviceID;
    private String ConnectionID;
    private String LastFilePlayed;
    private String MileRange;
    private String TimeOutMinutes1;
    private String TimeOutMinutes2;
    private String Roadways;
    private String States;
    /**
     * Sent as "1" or "0" rather than true or false.
     */
    private boolean DirectionalCalc;
    private String AdvisoryTypes;
    private String xtraParam;
    /**
     * The no-arg constructor starts with an empty list, giving an empty GPSLogs element; the full
     * constructor keeps the caller's list itself.
     */
    private ArrayList<GLogItem> logs;

    public GetPlayFilenameXML() {
        CurrentTimestamp = DateTime.now(DateTimeZone.UTC);
        DeviceID = "";
        ConnectionID = "";
        LastFilePlayed ="";
        MileRange = "";
        TimeOutMinutes1 = "";
        TimeOutMinutes2 = "";
        Roadways = "";
        States = "";
        DirectionalCalc = false;
        AdvisoryTypes = "";
        xtraParam = "";
        logs = new ArrayList<GLogItem>();
    }

    public GetPlayFilenameXML(DateTime inTimestamp,String inDevId
            ,String inConnId,String inLastFilePlayed,String inMileRange
            ,String inTimeout1,String inTimeout2,String inRoads,String inStates
            ,boolean inDirCalc,String inAdvTypes,String inXtraParam
            ,ArrayList<GLogItem> inLogs) {
        CurrentTimestamp=inTimestamp;
        DeviceID=inDevId;
        ConnectionID = inConnId;
        LastFilePlayed = inLastFilePlayed;
        MileRange = inMileRange;
        TimeOutMinutes1 = inTimeout1;
        TimeOutMinutes2 = inTimeout2;
        Roadways = inRoads;
        States = inStates;
        DirectionalCalc = inDirCalc;
        AdvisoryTypes = inAdvTypes;
        xtraParam = inXtraParam;
        logs = inLogs;
    }

    /**
     * Returns the empty string if the parser cannot be configured or the transform fails; only
     * those two exception types are caught, so any other exception reaches the caller.
     */
    public String toXmlString() {
        String xmlBuild = "";

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            // Children appear in the order the statements below append them, so reordering the
            // statements reorders the output.
            Element rootElement = doc.createElement("Geotracker");
            doc.appendChild(rootElement);

            //Convert all datetime fields to strings for xml building
            DateTimeFormatter  fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            String dtStr = fmt.print(CurrentTimestamp);

            //CurrentTimestamp
            Element cts = doc.createElement("CurrentTimestamp");
            cts.appendChild(doc.createTextNode(dtStr));
            rootElement.appendChild(cts);
            //DeviceID string
            Element did = doc.createElement("DeviceID");
            did.appendChild(doc.createTextNode(DeviceID));
            rootElement.appendChild(did);
            //ConnectionID string
            Element cid = doc.createElement("ConnectionID");
            cid.appendChild(doc.createTextNode(ConnectionID));
            rootElement.appendChild(cid);
            //LastFilePlayed string
            Element lfp = doc.createElement("LastFilePlayed");
            lfp.appendChild(doc.createTextNode(LastFilePlayed));
            rootElement.appendChild(lfp);
            //MileRange string
            Element mr = doc.createElement("MileRange");
            mr.appendChild(doc.createTextNode(MileRange));
            rootElement.appendChild(mr);
            //TimeOutMinutes1 string
            Element tm1 = doc.createElement("TimeOutMinutes1");
            tm1.appendChild(doc.createTextNode(TimeOutMinutes1));
            rootElement.appendChild(tm1);
            //TimeOutMinutes2 string
            Element tm2 = doc.createElement("TimeOutMinutes2");
            tm2.appendChild(doc.createTextNode(TimeOutMinutes2));
            rootElement.appendChild(tm2);
            //Roadways string
            Element rds = doc.createElement("Roadways");
            rds.appendChild(doc.createTextNode(Roadways));
            rootElement.appendChild(rds);
            //States string
            Element sts = doc.createElement("States");
            sts.appendChild(doc.createTextNode(States));
            rootElement.appendChild(sts);
            //Directional Calc bool
            Element dc = doc.createElement("DirectionalCalc");
            // The boolean is encoded as a digit so the receiver reads it as text.
            dc.appendChild(doc.createTextNode((DirectionalCalc)?"1":"0"));
            rootElement.appendChild(dc);
            //AdvisoryTypes String
            Element at = doc.createElement("AdvisoryTypes");
            at.appendChild(doc.createTextNode(AdvisoryTypes));
            rootElement.appendChild(at);
            //xtra param
            Element xp = doc.createElement("xtraParam");
            xp.appendChild(doc.createTextNode(xtraParam));
            rootElement.appendChild(xp);
            //GPS logs
            Element logParent = doc.createElement("GPSLogs");
            for (int m=0;m<logs.size();m++) {
                // Each GLogItem builds its own Document, and DOM refuses to append a node owned by
                // another document, so adoptNode moves that tree's gLogItem root into doc first.
                // Items keep the list's order.
                logParent.appendChild(doc.adoptNode(logs.get(m).toXmlDocument().getFirstChild()));
            }
            // Appended last, so GPSLogs is the final child of Geotracker.
            rootElement.appendChild(logParent);

            DOMSource domSource = new DOMSource(doc);

            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            // Without this setting the output would begin with an XML declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            transformer.transform(domSource, result);
            StringBuffer sb = writer.getBuffer();

            // Each call logs the whole request under the "BATCH" tag.
            Globals.logIt("BATCH", "XML GPS PFNXML: " + sb.toString());

            xmlBuild = sb.toString();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return xmlBuild;
    }
}
