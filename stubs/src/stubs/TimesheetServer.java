/*
 * Stand-in for the timesheet server, which can't be had here. Plain JDK: start it with
 *   java stubs/src/stubs/TimesheetServer.java <port> stubs/timesheet-data.xml
 * It listens on 127.0.0.1 and keeps the account of the data file in memory: OAuth password and
 * refresh grants, the site check, the account download and upload, entity search, workstages, and
 * crash reports.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class TimesheetServer {
    private static final String DATE = "dd MMM yyyy";
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private final Document account;
    private final Element searchOnly;
    private final String username;
    private final String password;
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    /** The crash reports received, as posted. */
    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public TimesheetServer(File data) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        account = factory.newDocumentBuilder().parse(data);
        Element user = first(account.getDocumentElement(), "config", "user");
        username = user.getAttribute("username");
        password = user.getAttribute("password");
        user.removeAttribute("username");
        user.removeAttribute("password");
        searchOnly = first(account.getDocumentElement(), "searchOnly");
        account.getDocumentElement().removeChild(searchOnly);
        moveDatesToThisWeek();
    }

    public static void main(String[] args) throws Exception {
        TimesheetServer server = new TimesheetServer(new File(args[1]));
        System.out.println("Timesheet stand-in on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])));
    }

    /** Starts on the given port (0 for any free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /** The account as the server holds it now. */
    public synchronized String account() throws Exception {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(account), new StreamResult(writer));
        return writer.toString();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/Default.aspx")) {
            send(exchange, 200, "text/plain", ""); // the site check reads no body
        } else if (path.equals("/oauth/token") && method.equals("POST")) {
            token(exchange, form(body));
        } else if (path.equals("/error") && method.equals("POST")) {
            crashReports.add(body);
            System.out.println("Crash report: " + body);
            send(exchange, 200, "text/plain", "OK");
        } else if (!isAuthorized(exchange)) {
            send(exchange, 401, "text/plain", "Unauthorized");
        } else if (path.equals("/timesheets/all") && method.equals("GET")) {
            sendXml(exchange, 200, account);
        } else if (path.equals("/timesheets/all") && method.equals("POST")) {
            upload(exchange, body);
        } else if (path.equals("/timesheets/entities")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            searchEntities(exchange, query.get("classID"), query.getOrDefault("searchText", ""),
                    Integer.parseInt(query.getOrDefault("maxResults", "10")));
        } else if (path.startsWith("/timesheets/entities/") && path.endsWith("/workstages")) {
            String id = path.substring("/timesheets/entities/".length(), path.length() - "/workstages".length());
            List<Element> workstages = new ArrayList<>();
            for (Element entity : allEntities()) {
                if (id.equals(first(entity, "primeEntity").getAttribute("globalID"))) workstages.add(entity);
            }
            sendEntities(exchange, workstages);
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.getOrDefault("grant_type", "");
        boolean granted = grant.equals("password")
                ? username.equals(form.get("username")) && password.equals(form.get("password"))
                : grant.equals("refresh_token") && refreshTokens.remove(form.get("refresh_token"));
        if (!granted) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        // expires_in advertises 3600 seconds, but accessTokens never drops a token. Unlike an
        // OAuth server keeping that lifetime, this one leaves a token valid for as long as the
        // object lives.
        send(exchange, 200, "application/json", "{\"access_token\":\"" + access + "\",\"refresh_token\":\""
                + refresh + "\",\"expires_in\":3600}");
    }

    private boolean isAuthorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the exact prefix "Bearer " is accepted here, whereas HTTP treats the scheme name as
        // case-insensitive.
        return header != null && header.startsWith("Bearer ") && accessTokens.contains(header.substring(7));
    }

    /**
     * Applies the posted time items and expenses (inserted or replaced by globalID, removed when
     * their _action is delete), after checking that every category they name exists.
     */
    private void upload(HttpExchange exchange, String body) throws Exception {
        Element posted = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String[][] sections = {{"timeItems", "timeItem", "timeItemCategories"}, {"expenses", "expense", "expenseCategories"}};
        for (String[] section : sections) {
            for (Element item : children(first(posted, section[0]), section[1])) {
                Element category = first(item, "category");
                String categoryId = category == null ? "" : category.getAttribute("globalID");
                if (!"delete".equals(item.getAttribute("_action")) && findById(first(account.getDocumentElement(), section[2]), categoryId) == null) {
                    Document error = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    Element root = error.createElement("USError");
                    root.appendChild(error.createElement("description")).setTextContent("Unknown category '" + categoryId + "'");
                    error.appendChild(root);
                    sendXml(exchange, 400, error);
                    return;
                }
            }
        }
        for (String[] section : sections) {
            Element stored = first(account.getDocumentElement(), section[0]);
            for (Element item : children(first(posted, section[0]), section[1])) {
                Element old = findById(stored, item.getAttribute("globalID"));
                if (old != null) stored.removeChild(old);
                if (!"delete".equals(item.getAttribute("_action"))) {
                    Element copy = (Element) account.importNode(item, true);
                    copy.removeAttribute("_action");
                    stored.appendChild(copy);
                }
            }
        }
        sendXml(exchange, 200, account);
    }

    private void searchEntities(HttpExchange exchange, String classId, String text, int max) throws Exception {
        List<Element> found = new ArrayList<>();
        String lower = text.toLowerCase(Locale.ROOT);
        for (Element entity : allEntities()) {
            Element abbreviation = first(entity, "abbreviation");
            boolean matches = first(entity, "name").getTextContent().toLowerCase(Locale.ROOT).contains(lower)
                    || (abbreviation != null && abbreviation.getTextContent().toLowerCase(Locale.ROOT).contains(lower));
            if (entity.getAttribute("classID").equals(classId) && matches && found.size() < max) found.add(entity);
        }
        sendEntities(exchange, found);
    }

    private List<Element> allEntities() {
        List<Element> entities = children(first(account.getDocumentElement(), "entities"), "entity");
        entities.addAll(children(searchOnly, "entity"));
        return entities;
    }

    private void sendEntities(HttpExchange exchange, List<Element> entities) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element list = document.createElement("entities");
        for (Element entity : entities) list.appendChild(document.importNode(entity, true));
        document.appendChild(list);
        sendXml(exchange, 200, document);
    }

    /**
     * Moves every date by the whole weeks between the last period's start and this week's Monday.
     */
    private void moveDatesToThisWeek() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
        Element timeItems = first(account.getDocumentElement(), "timeItems");
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        long last = format.parse(timeItems.getAttribute("lastTimesheetPeriod")).getTime();
        int weeks = (int) Math.round((monday.getTimeInMillis() - last) / (double) WEEK);
        List<Element> dated = new ArrayList<>(children(first(account.getDocumentElement(), "periods"), "period"));
        dated.add(timeItems);
        dated.addAll(children(timeItems, "timeItem"));
        dated.addAll(children(first(account.getDocumentElement(), "expenses"), "expense"));
        for (Element element : dated) {
            for (String attribute : new String[]{"startDate", "firstOpenTimesheetPeriod", "lastTimesheetPeriod"}) {
                if (element.hasAttribute(attribute)) element.setAttribute(attribute, shift(format, element.getAttribute(attribute), weeks));
            }
            Element date = first(element, "date");
            if (date != null) date.setTextContent(shift(format, date.getTextContent(), weeks));
        }
    }

    private static String shift(SimpleDateFormat format, String date, int weeks) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(date));
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        return format.format(calendar.getTime());
    }

    private static Element findById(Element parent, String id) {
        for (Element child : children(parent, null)) {
            if (child.getAttribute("globalID").equals(id)) return child;
        }
        return null;
    }

    /** The first element at the path of child names under parent, or null. */
    private static Element first(Element parent, String... path) {
        Element element = parent;
        for (String name : path) {
            List<Element> found = children(element, name);
            if (found.isEmpty()) return null;
            element = found.get(0);
        }
        return element;
    }

    /** The child elements of parent with the given name (any name for null). */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        if (parent == null) return result;
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || node.getNodeName().equals(name))) result.add((Element) node);
        }
        return result;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void sendXml(HttpExchange exchange, int status, Document document) throws Exception {
        StringWriter writer = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        send(exchange, status, "application/xml", writer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
