/*
 * Stand-in for a SharePoint server (a host the capture import talks to): a small site on this machine that
 * answers the REST calls the SharePoint controller makes, in verbose JSON. It keeps content types with their
 * fields, and the files uploaded into its libraries with their list item fields.
 */
package sharepoint;

import com.ixleza.imaging.webcontrols.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharepointSite {
    private static final Pattern FIELDS = Pattern.compile("/_api/web/ContentTypes\\('(.*)'\\)/Fields");
    private static final Pattern ADD = Pattern.compile(
            "/_api/web/GetFolderByServerRelativeUrl\\('(.*)'\\)/Files/add\\(url='(.*)',overwrite=true\\)");
    private static final Pattern ITEM = Pattern.compile("/_api/web/GetFileByServerRelativeUrl\\('(.*)'\\)/ListItemAllFields");
    private static final Pattern FILE = Pattern.compile("/_api/web/GetFileByServerRelativeUrl\\('(.*)'\\)");

    private final Map<String, List<String>> contentTypes;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Map<String, Object>> items = new HashMap<String, Map<String, Object>>();
    private HttpServer server;

    /**
     * @param contentTypes each content type's name with the names of its fields
     */
    public SharepointSite(Map<String, List<String>> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized byte[] getFile(String serverRelativeUrl) {
        return files.get(serverRelativeUrl);
    }

    public synchronized Map<String, Object> getItemFields(String serverRelativeUrl) {
        return items.get(serverRelativeUrl);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method");
        if (method == null) {
            method = exchange.getRequestMethod();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Matcher m;
        Object answer = null;
        if (method.equals("GET") && path.equals("/_api/web/ContentTypes")) {
            List<Object> results = new ArrayList<Object>();
            for (String name : contentTypes.keySet()) {
                Map<String, Object> type = new LinkedHashMap<String, Object>();
                type.put("StringId", idOf(name));
                type.put("Name", name);
                type.put("Description", name + " documents");
                results.add(type);
            }
            answer = results(results);
        } else if (method.equals("GET") && (m = FIELDS.matcher(path)).matches()) {
            List<Object> results = new ArrayList<Object>();
            for (String name : contentTypes.keySet()) {
                if (idOf(name).equals(m.group(1))) {
                    for (String field : contentTypes.get(name)) {
                        Map<String, Object> description = new LinkedHashMap<String, Object>();
                        description.put("InternalName", field);
                        description.put("Title", field);
                        description.put("TypeAsString", "Text");
                        description.put("Required", Boolean.FALSE);
                        results.add(description);
                    }
                }
            }
            answer = results(results);
        } else if (method.equals("POST") && (m = ADD.matcher(path)).matches()) {
            String url = "/" + m.group(1) + "/" + m.group(2);
            files.put(url, body.toByteArray());
            items.put(url, new LinkedHashMap<String, Object>());
            answer = fileOf(url);
        } else if (method.equals("MERGE") && (m = ITEM.matcher(path)).matches() && items.containsKey(m.group(1))) {
            items.get(m.group(1)).putAll(((JSON.JsonObject) JSON.parse(body.toString(StandardCharsets.UTF_8))).getHashMap());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        } else if (method.equals("GET") && (m = FILE.matcher(path)).matches() && files.containsKey(m.group(1))) {
            answer = fileOf(m.group(1));
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("d", answer);
        byte[] bytes = JSON.stringify(root).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;odata=verbose");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> results(List<Object> results) {
        Map<String, Object> wrapper = new HashMap<String, Object>();
        wrapper.put("results", results);
        return wrapper;
    }

    private Map<String, Object> fileOf(String url) {
        Map<String, Object> file = new LinkedHashMap<String, Object>();
        file.put("Name", url.substring(url.lastIndexOf('/') + 1));
        file.put("ServerRelativeUrl", url);
        file.put("Length", String.valueOf(files.get(url).length));
        Object contentType = items.get(url).get("ContentTypeId");
        file.put("ContentTypeId", contentType);
        return file;
    }

    private static String idOf(String contentTypeName) {
        return "0x0101" + String.format("%08X", contentTypeName.hashCode());
    }
}
