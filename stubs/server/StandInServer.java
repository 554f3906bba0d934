// Stand-in for the app's two SOAP services, the advisory service and the citizen-report service,
// and for their sound and image downloads (the real servers can't be had here). JDK only; run:
//     java stubs/server/StandInServer.java PORT [DATA_FOLDER]
// It serves on 127.0.0.1:PORT, works from the small files in stubs/server/data and keeps what it is
// sent in memory. Advisory service: /GeoTalkSvc.asmx; citizen reports: /CitRep.asmx; GET /sounds/NAME
// (a generated tone, WAV) and /images/NAME.png (a generated picture). Wire format: shared PROTOCOL.md.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandInServer {
    static final String MAIN_PATH = "/GeoTalkSvc.asmx", CITREP_PATH = "/CitRep.asmx", PLAY_FILE = "getPlayFileNameXML";
    static final double NEAR_ROAD_MILES = 2;

    record Adv(String id, double lat, double lng, String state, String type, String radius, boolean sticky,
               String sound, String title, String text) {}
    record Road(String id, String name, String milepost, double lat, double lng, String axis) {}

    static List<Adv> advisories = new ArrayList<>();
    static List<Road> roads = new ArrayList<>();
    static List<String[]> places, emergency, options, categories, settings;
    static int seq = 0;
    // what is stored, by device id; citizen reports by report id, their images by report id
    static Map<String, List<Map<String, String>>> stored = new HashMap<>();
    static Map<String, Map<String, String>> reports = new HashMap<>();
    static Map<String, byte[]> images = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args.length > 1 ? args[1] : Files.isDirectory(Path.of("stubs/server/data")) ? "stubs/server/data" : "data");
        for (String[] a : read(dir, "advisories.txt"))
            advisories.add(new Adv(a[0], num(a[1]), num(a[2]), a[3], a[4], a[5], a[6].equals("1"), a[7], a[8], a[9]));
        for (String[] r : read(dir, "roadways.txt"))
            roads.add(new Road(r[0], r[1], r[2], num(r[3]), num(r[4]), r[5]));
        places = read(dir, "places.txt");
        emergency = read(dir, "emergency.txt");
        options = read(dir, "options.txt");
        categories = read(dir, "categories.txt");
        settings = read(dir, "settings.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("Stand-in server: http://127.0.0.1:" + port + MAIN_PATH + " and http://127.0.0.1:" + port + CITREP_PATH);
    }

    static List<String[]> read(Path dir, String file) throws Exception {
        return Files.readAllLines(dir.resolve(file)).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.contains("|") ? l.split("\\|", -1) : l.split("=", 2)).collect(Collectors.toList());
    }

    // One request at a time (the server's default executor), so the stores need no locking.
    static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath(), method = "?";
        try {
            if (ex.getRequestMethod().equals("GET")) {
                get(ex, path);
                return;
            }
            Element call = firstChild((Element) parse(ex.getRequestBody()).getDocumentElement().getElementsByTagNameNS("*", "Body").item(0));
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            method = action != null && !action.isBlank() ? action.replace("\"", "").replaceAll(".*/", "") : call.getLocalName();
            Map<String, String> p = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            String result = path.equalsIgnoreCase(CITREP_PATH) ? citRep(method, p) : advisory(method, p, base);
            System.out.println(LocalDateTime.now().withNano(0) + " " + path + " " + method + " " + p.entrySet().stream()
                    .map(e -> e.getKey() + "=" + (e.getValue().length() > 1500 ? e.getValue().substring(0, 1500) + "...(" + e.getValue().length() + " chars)" : e.getValue()))
                    .collect(Collectors.joining(", ", "{", "}")) + "\n    -> " + result);
            String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>"
                    + result + "</" + method + "Result></" + method + "Response>"));
        } catch (Exception e) {
            System.out.println(LocalDateTime.now().withNano(0) + " " + path + " " + method + " FAULT " + e);
            try {
                send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soap:Fault>"));
            } catch (Exception ignored) {
            }
        }
    }

    static String advisory(String method, Map<String, String> p, String base) throws Exception {
        switch (method) {
            case "getConnectionIDxml": {
                StringBuilder r = new StringBuilder("<Data><row>").append(el("ConnectionID", UUID.randomUUID().toString()));
                for (String[] s : settings) r.append(el(s[0], s[1]));
                r.append(el("function_UrlRoots", base + MAIN_PATH)).append(el("function_getPlayFileName", PLAY_FILE))
                        .append(el("function_logCustomerReport", "logCustomerReport")).append("</row>");
                for (String[] o : options) {
                    switch (o[0]) {
                        case "state" -> r.append(item("GetStateDefaultsXMLDoc", "appid", p.getOrDefault("ApplicationID", ""), "abbr", o[1], "op_text", o[2], "op_selected", o[3]));
                        case "radius" -> r.append(item("GetRadiusDefaultsXMLDoc", "op_value", o[1], "op_text", o[2], "op_selected", o[3]));
                        case "wait" -> r.append(item("GetWaitTimeDefaultsXMLDoc", "op_value", o[1], "op_text", o[2], "op_selected", o[3]));
                        case "type" -> r.append(item("GetStateOptionsXMLDoc", "op_value", o[1], "op_text", o[2], "op_selected", o[3], "op_type", o[4]));
                    }
                }
                for (String[] e : emergency) r.append(item("GetEmergencyListXMLDoc", "op_type", e[0], "op_text", e[1], "op_value", e[2]));
                return r.append("</Data>").toString();
            }
            case PLAY_FILE:
                return playFile(parse(p.get("ConnectionGpsLogXMLString")).getDocumentElement(), base);
            case "WhereAmIxml":
                return "<Data><row>" + el("ConnectionID", p.get("ConnectionID")) + whereAmI(num(p.get("Latitude")), num(p.get("Longitude")),
                        p.get("Heading"), p.get("Speed"), "GPSCalcAvgSpeedMPH") + "</row></Data>";
            case "getDirectionsRoute":
                return directions(p.get("origin"), p.get("destination"));
            case "GetAllAdvWithinLatLngRadTypes": {
                double lat = num(p.get("Latitude")), lng = num(p.get("Longitude"));
                return within(lat, lng, num(p.get("range")), p.get("states"), p.get("AdvisoryTypes"), false)
                        .map(a -> "<row>" + el("lat", String.valueOf(a.lat)) + el("lng", String.valueOf(a.lng)) + el("desc", a.text)
                                + el("icon", option("type", a.type)[5]) + el("title", a.title) + el("imgUrl", base + "/images/adv" + a.id + ".png") + "</row>")
                        .collect(Collectors.joining("", "<Data>", "</Data>"));
            }
            case "createDeviceID": {
                String id = "D" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                stored.put(id, new ArrayList<>());
                return id;
            }
            case "clearDeviceData": {
                String id = p.getOrDefault("DeviceID", "");
                List<Map<String, String>> gone = stored.remove(id);
                reports.values().removeIf(r -> id.equals(r.get("DeviceID")));
                images.keySet().retainAll(reports.keySet());
                return (gone == null ? 0 : gone.size()) + " records removed for device " + esc(id);
            }
            case "logCustomerReport":
                return store(p, "feedback").get("number");
        }
        throw new IllegalArgumentException("no method " + method);
    }

    static String citRep(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "getConnectionIDxml": {
                StringBuilder r = new StringBuilder("<Data><Connection><row>").append(el("ConnectionID", UUID.randomUUID().toString())).append("</row></Connection>");
                for (int i = 0; i < categories.size(); i++) {
                    String c = "CitRepCategory" + i;
                    r.append("<").append(c).append(" displayName=\"").append(esc(categories.get(i)[0])).append("\">");
                    for (String choice : Arrays.copyOfRange(categories.get(i), 1, categories.get(i).length))
                        r.append(item(c, "key", choice.split("=")[0], "value", choice.split("=")[1]));
                    r.append("</").append(c).append(">");
                }
                return r.append("</Data>").toString();
            }
            case "logCustomerReport": {
                try {
                    num(p.get("Latitude"));
                    num(p.get("Longitude"));
                } catch (Exception e) {
                    return "-1";
                }
                for (int i = 0; i < categories.size(); i++)
                    if (!Arrays.asList(categories.get(i)).subList(1, categories.get(i).length).stream()
                            .map(c -> c.split("=")[1]).collect(Collectors.toList()).contains(p.get("CitRepCategory" + i))) return "-1";
                Map<String, String> rec = store(p, "report");
                reports.put(rec.get("number"), rec);
                return rec.get("number");
            }
            case "logCustomerReportImage": {
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(p.getOrDefault("b64ImgData", ""));
                } catch (IllegalArgumentException e) {
                    return "-1";
                }
                Map<String, String> report = reports.get(p.get("reportId"));
                if (report == null || img.length < 3 || (img[0] & 0xff) != 0xFF || (img[1] & 0xff) != 0xD8
                        || ImageIO.read(new ByteArrayInputStream(img)) == null) return "-1";
                images.put(p.get("reportId"), img);
                report.put("image", img.length + " bytes JPEG");
                return "1";
            }
        }
        throw new IllegalArgumentException("no method " + method);
    }

    // Keeps the call's parameters under its device id, with a new number.
    static Map<String, String> store(Map<String, String> p, String kind) {
        Map<String, String> rec = new LinkedHashMap<>(p);
        rec.put("kind", kind);
        rec.put("number", String.valueOf(++seq));
        stored.computeIfAbsent(p.getOrDefault("DeviceID", ""), k -> new ArrayList<>()).add(rec);
        return rec;
    }

    static String playFile(Element g, String base) throws Exception {
        String device = text(g, "DeviceID");
        DateTimeFormatter tf = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
        Element fix = null;
        NodeList logs = g.getElementsByTagName("gLogItem");
        for (int i = 0; i < logs.getLength(); i++) {
            Element l = (Element) logs.item(i);
            if (!device.isEmpty()) store(Map.of("DeviceID", device, "Latitude", text(l, "Latitude"), "Longitude", text(l, "Longitude"), "Timestamp", text(l, "Timestamp")), "fix");
            if (fix == null || !LocalDateTime.parse(text(l, "Timestamp"), tf).isBefore(LocalDateTime.parse(text(fix, "Timestamp"), tf))) fix = l;
        }
        // the advisories last played: EvtID and FileName of each pLogItem (URL-encoded XML), or a plain file name
        String last = text(g, "LastFilePlayed");
        Set<String> played = new HashSet<>();
        if (last.startsWith("%3C") || last.startsWith("<")) {
            Element lp = parse(URLDecoder.decode(last, StandardCharsets.UTF_8)).getDocumentElement();
            for (String tag : new String[]{"EvtID", "FileName"})
                for (int i = 0; i < lp.getElementsByTagName(tag).getLength(); i++) played.add(lp.getElementsByTagName(tag).item(i).getTextContent());
        } else played.add(last);
        StringBuilder r = new StringBuilder("<Data>");
        Adv a = null;
        double lat = 0, lng = 0;
        List<Adv> sticky = List.of();
        if (fix != null) {
            lat = num(text(fix, "Latitude"));
            lng = num(text(fix, "Longitude"));
            double range = num(text(g, "MileRange"));
            a = within(lat, lng, range, text(g, "States"), text(g, "AdvisoryTypes"), false)
                    .filter(x -> !x.sticky && !played.contains(x.id) && !played.contains(x.title)).findFirst().orElse(null);
            sticky = within(lat, lng, range, text(g, "States"), text(g, "AdvisoryTypes"), true).collect(Collectors.toList());
        }
        r.append(el("ConnectionID", text(g, "ConnectionID"))).append(el("EvtID", a == null ? "-1" : a.id)).append(el("UrlPath", base + "/sounds/"))
                .append(el("FileName", a == null ? "-1" : a.title)).append(el("FilePath", a == null ? "-1" : base + "/sounds/" + a.sound))
                .append(el("FileType", a == null ? "-1" : "2")).append(el("AdImgUrl", base + "/images/sponsor.png")).append(el("AdImgWidth", "320"))
                .append(el("AdImgHeight", "50")).append(el("AdImgClickUrl", "")).append(el("Debug", "")).append(el("appVerNum", ""))
                .append(whereAmI(lat, lng, fix == null ? "" : text(fix, "Heading"), fix == null ? "" : text(fix, "Speed"), "GPSCalcSpeedMPH")).append(el("gpsPassed", "1"));
        DateTimeFormatter df = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);
        for (Adv s : sticky)
            r.append("<StickyPrompts_item>").append(el("EvtID", s.id)).append(el("FilePath", base + "/sounds/" + s.sound)).append(el("FileName", s.sound))
                    .append(el("EvtLatitude", String.valueOf(s.lat))).append(el("EvtLongitude", String.valueOf(s.lng)))
                    .append(el("EvtDistance", fmt(miles(lat, lng, s.lat, s.lng)))).append(el("EvtRadius", s.radius)).append(el("EvtLimitedRadius", "-1"))
                    .append(el("heading", "")).append(el("FileValid", "01/01/2020 12:00:00 AM"))
                    .append(el("FileExpires", df.format(LocalDateTime.now(ZoneOffset.UTC).plusDays(7)))).append("</StickyPrompts_item>");
        return r.append("</Data>").toString();
    }

    // The advisories (all, or only the sticky ones) within range miles of the position in the listed states and types, nearest first.
    static java.util.stream.Stream<Adv> within(double lat, double lng, double range, String states, String types, boolean stickyOnly) {
        List<String> st = Arrays.asList(states.split(",")), ty = Arrays.asList(types.split(","));
        return advisories.stream().filter(a -> (!stickyOnly || a.sticky) && st.contains(a.state) && ty.contains(a.type) && miles(lat, lng, a.lat, a.lng) <= range)
                .sorted(Comparator.comparingDouble(a -> miles(lat, lng, a.lat, a.lng)));
    }

    // The GPSCalc fields for the nearest roadway point within NEAR_ROAD_MILES, all empty when there is none.
    static String whereAmI(double lat, double lng, String heading, String speed, String speedField) {
        Road n = roads.stream().min(Comparator.comparingDouble(x -> miles(lat, lng, x.lat, x.lng))).orElse(null);
        double d = n == null ? 1e9 : miles(lat, lng, n.lat, n.lng), h = heading == null || heading.isEmpty() ? -1 : num(heading);
        double mph = speed == null || speed.isEmpty() ? -1 : num(speed) * 2.23694;
        boolean near = d <= NEAR_ROAD_MILES;
        String compass = h < 0 ? "" : new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[(int) Math.round(h / 45) % 8];
        String bound = h < 0 || !near ? "" : n.axis.equals("NS") ? (Math.cos(Math.toRadians(h)) >= 0 ? "Northbound" : "Southbound")
                : (Math.sin(Math.toRadians(h)) >= 0 ? "Eastbound" : "Westbound");
        return el("GPSCalcRoadway", near ? n.id : "") + el("GPSCalcRoadwayName", near ? n.name : "") + el("GPSCalcMilePost", near ? n.milepost : "")
                + el("GPSCalcMilePostName", near ? "Mile " + n.milepost : "") + el("GPSCalcDirection", near ? compass : "")
                + el("GPSCalcDirectionBound", bound) + el("GPSCalcDistance", near ? fmt(d) : "") + el("GPSCalcHeading", near && h >= 0 ? fmt(h) : "")
                + el(speedField, near && mph >= 0 ? fmt(mph) : "")
                + el("GPSCalcLocationDetails", near ? (bound.isEmpty() ? "" : bound + ", ") + fmt(d) + " miles from the marker" : "");
    }

    static String directions(String from, String to) {
        String[] a = place(from), b = place(to);
        if (a == null || b == null)
            return "<Data><row>" + el("g_status", "NOT_FOUND") + el("g_polyline_enc", "") + el("g_summary", "Unknown place: " + (a == null ? from : to)) + "</row></Data>";
        double lat1 = num(a[1]), lng1 = num(a[2]), lat2 = num(b[1]), lng2 = num(b[2]), d = miles(lat1, lng1, lat2, lng2);
        int n = Math.max(2, (int) Math.ceil(d / 5) + 1);
        StringBuilder enc = new StringBuilder();
        long[] prev = {0, 0};
        for (int i = 0; i < n; i++) {
            double f = i / (double) (n - 1);
            double[] pt = {lat1 + (lat2 - lat1) * f, lng1 + (lng2 - lng1) * f};
            for (int k = 0; k < 2; k++) {
                long v = Math.round(pt[k] * 1e5), delta = v - prev[k];
                prev[k] = v;
                delta = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; delta >= 0x20; delta >>= 5) enc.append((char) ((0x20 | (delta & 0x1f)) + 63));
                enc.append((char) (delta + 63));
            }
        }
        return "<Data><row>" + el("g_status", "OK") + el("g_polyline_enc", enc.toString())
                + el("g_summary", a[0] + " to " + b[0] + ", " + fmt(d) + " miles") + "</row></Data>";
    }

    // {name, lat, lng} of "lat,lng" or of a place name of the data (with or without its state); null if unknown
    static String[] place(String s) {
        s = s == null ? "" : s.trim();
        Matcher m = Pattern.compile("(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)").matcher(s);
        if (m.matches()) return new String[]{s, m.group(1), m.group(2)};
        for (String[] pl : places) if (pl[0].equalsIgnoreCase(s) || pl[0].split(",")[0].equalsIgnoreCase(s)) return pl;
        return null;
    }

    static void get(HttpExchange ex, String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int hue = Math.floorMod(name.hashCode(), 360);
        if (path.startsWith("/sounds/") && advisories.stream().anyMatch(a -> a.sound.equals(name))) {
            // about a second of a tone, its pitch from the name; PCM 16-bit mono 8 kHz
            int rate = 8000, n = rate;
            double freq = 440 + hue % 8 * 55;
            ByteBuffer pcm = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < n; i++) pcm.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 12000 * Math.min(1, Math.min(i, n - i) / 400.0)));
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), new AudioFormat(rate, 16, 1, true, false), n), AudioFileFormat.Type.WAVE, out);
            send(ex, 200, "audio/wav", out.toByteArray());
        } else if (path.startsWith("/images/") && name.endsWith(".png")) {
            int w = name.startsWith("sponsor") ? 320 : 160, h = name.startsWith("sponsor") ? 50 : 120;
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(Color.getHSBColor(hue / 360f, 0.6f, 0.8f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillOval(w / 2 - h / 3, h / 6, 2 * h / 3, 2 * h / 3);
            g.dispose();
            ImageIO.write(im, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else send(ex, 404, "text/plain", "not found");
        System.out.println(LocalDateTime.now().withNano(0) + " GET " + path + " -> " + ex.getResponseCode() + " " + out.size() + " bytes");
    }

    static String[] option(String kind, String value) {
        return options.stream().filter(o -> o[0].equals(kind) && o[1].equals(value)).findFirst().orElseThrow();
    }

    static String item(String doc, String... kv) {
        StringBuilder sb = new StringBuilder("<" + doc + "_item>");
        for (int i = 0; i < kv.length; i += 2) sb.append(el(doc + "_" + kv[i], kv[i + 1]));
        return sb.append("</").append(doc).append("_item>").toString();
    }

    static String el(String name, String value) {
        return "<" + name + ">" + esc(value == null ? "" : value) + "</" + name + ">";
    }

    // XML text; ';' ends a value in the client's text form, so it becomes ','
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace(';', ',');
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    static void send(HttpExchange ex, int status, String type, Object body) throws Exception {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static Document parse(Object xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(xml instanceof InputStream ? (InputStream) xml : new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        throw new IllegalArgumentException("empty SOAP Body");
    }

    static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    static String fmt(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 7917.6 * Math.asin(Math.sqrt(a));
    }
}
