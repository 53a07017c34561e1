/*
 * Carries out the SharePoint import calls over HTTP. Each public method builds a path under
 * siteUrl, sends it through request, and reads the verbose JSON answer with result or results.
 * request authorizes each connection through the handler's authentication session. Content types
 * are fetched again for every lookup. An import takes two steps: upload the bytes, then merge the
 * content type and the index fields into the new file's list item. HTTP and I/O failures come out
 * as UncheckedIOException, and an unknown content type name as IllegalArgumentException.
 */
package com.ixleza.imaging.webcontrols.capture;

import com.ixleza.imaging.webcontrols.JSON;
import com.ixleza.imaging.webcontrols.capture.sharepoint.SharepointController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to a SharePoint site over its REST interface (verbose JSON): lists the content types and their
 * fields, uploads a document into the site's document library and sets its content type and index fields.
 */
class SharepointRestController implements SharepointController {
    /**
     * The library folder, given by server-relative name in the upload path; it goes through
     * encode, so its space is sent as %20.
     */
    private static final String DOCUMENT_LIBRARY = "Shared Documents";

    private final WebCaptureRequestHandler handler;
    private final String siteUrl;

    SharepointRestController(WebCaptureRequestHandler handler, String siteUrl) {
        this.handler = handler;
        // One trailing slash is cut so that the "/_api/..." paths join without a double slash.
        this.siteUrl = siteUrl.endsWith("/") ? siteUrl.substring(0, siteUrl.length() - 1) : siteUrl;
    }

    @Override
    public List<String> getContentTypeList() {
        List<String> names = new ArrayList<String>();
        // Each content type's Name, in the order the server lists them.
        for (HashMap<String, Object> contentType : contentTypes()) {
            names.add((String) contentType.get("Name"));
        }
        return names;
    }

    @Override
    public List<LinkedHashMap<String, String>> getContentTypeDescription(String documentName) {
        List<LinkedHashMap<String, String>> descriptions = new ArrayList<LinkedHashMap<String, String>>();
        for (HashMap<String, Object> contentType : contentTypes()) {
            LinkedHashMap<String, String> description = new LinkedHashMap<String, String>();
            description.put("Name", (String) contentType.get("Name"));
            description.put("Description", (String) contentType.get("Description"));
            descriptions.add(description);
        }
        return descriptions;
    }

    @Override
    public Dictionary<String, String> importDocument(String fileName, String contentType,
            String concatenateMultiplePages) {
        return importDocumentWithIndexFieldsHelper(fileName, contentType, concatenateMultiplePages, null);
    }

    /**
     * Uploads the file as it is (the library keeps a multi-page file whole), then sets the content type and
     * the index fields, given as a JSON object of field name to value.
     */
    @Override
    public Dictionary<String, String> importDocumentWithIndexFieldsHelper(String fileName, String contentType,
            String concatenateMultiplePages, String indexFields) {
        try {
            File file = new File(fileName);
            // overwrite=true replaces a file of the same name in the library instead of failing;
            // the body is the whole file, read into memory.
            HashMap<String, Object> added = result(request("POST",
                    "/_api/web/GetFolderByServerRelativeUrl('" + encode(DOCUMENT_LIBRARY) + "')/Files/add(url='"
                            + encode(file.getName()) + "',overwrite=true)",
                    Files.readAllBytes(file.toPath())));
            // The new file's server-relative URL is what the later MERGE and trackStatus calls use
            // to address the file.
            String uri = (String) added.get("ServerRelativeUrl");

            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            if (contentType != null) {
                // The lookup from name to id costs one more GET of all content types; an unknown
                // name throws IllegalArgumentException after the file has already been uploaded.
                fields.put("ContentTypeId", contentTypeByName(contentType).get("StringId"));
            }
            if (indexFields != null && indexFields.length() > 0) {
                // Index fields are added after ContentTypeId, so a ContentTypeId key among them
                // wins; values keep their JSON types, with numbers as Double.
                fields.putAll(((JSON.JsonObject) JSON.parse(indexFields)).getHashMap());
            }
            // With no content type and no index fields, the list item is left as it is and only
            // the upload request is made.
            if (!fields.isEmpty()) {
                request("MERGE", "/_api/web/GetFileByServerRelativeUrl('" + encode(uri) + "')/ListItemAllFields",
                        JSON.stringify(fields).getBytes(StandardCharsets.UTF_8));
            }
            // The answer must carry ServerRelativeUrl, because Hashtable refuses a null value.
            Hashtable<String, String> results = new Hashtable<String, String>();
            results.put("uri", uri);
            results.put("status", "imported");
            return results;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public List<LinkedHashMap<String, String>> indexFieldsForDocumentClassHelper(String contentType,
            String documentName) {
        List<LinkedHashMap<String, String>> fields = new ArrayList<LinkedHashMap<String, String>>();
        String id = (String) contentTypeByName(contentType).get("StringId");
        // Fields come from the site content type found by name, addressed by its StringId.
        for (HashMap<String, Object> field : results("/_api/web/ContentTypes('" + encode(id) + "')/Fields")) {
            LinkedHashMap<String, String> description = new LinkedHashMap<String, String>();
            description.put("Name", (String) field.get("InternalName"));
            description.put("Title", (String) field.get("Title"));
            description.put("Type", (String) field.get("TypeAsString"));
            // Required arrives as a JSON boolean, so it reads "true" or "false", or "null" when it
            // is absent.
            description.put("Required", String.valueOf(field.get("Required")));
            fields.add(description);
        }
        return fields;
    }

    @Override
    public Dictionary<String, String> trackStatus(String uri) {
        try {
            HashMap<String, Object> file = result(request("GET",
                    "/_api/web/GetFileByServerRelativeUrl('" + encode(uri) + "')", null));
            Hashtable<String, String> status = new Hashtable<String, String>();
            for (Map.Entry<String, Object> entry : file.entrySet()) {
                // Null values are left out because Hashtable refuses them, and nested JSON objects
                // are left out as well; scalars and arrays are turned into text.
                if (entry.getValue() != null && !(entry.getValue() instanceof JSON.JsonObject)) {
                    status.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return status;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<HashMap<String, Object>> contentTypes() {
        return results("/_api/web/ContentTypes");
    }

    /**
     * Matches the Name exactly, case included, and returns the first match.
     */
    private HashMap<String, Object> contentTypeByName(String name) {
        for (HashMap<String, Object> contentType : contentTypes()) {
            if (name.equals(contentType.get("Name"))) {
                return contentType;
            }
        }
        throw new IllegalArgumentException("no content type " + name + " on " + siteUrl);
    }

    private List<HashMap<String, Object>> results(String path) {
        try {
            List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
            // Verbose collection answers hold their items in d.results, and each item must be a
            // JSON object.
            for (Object item : (List<?>) result(request("GET", path, null)).get("results")) {
                items.add(((JSON.JsonObject) item).getHashMap());
            }
            return items;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // the verbose answer wraps its value in "d"
    private static HashMap<String, Object> result(String answer) {
        JSON.JsonObject root = (JSON.JsonObject) JSON.parse(answer);
        return ((JSON.JsonObject) root.getHashMap().get("d")).getHashMap();
    }

    /**
     * Doubles single quotes for the quoted '...' literals in the paths, then percent-encodes;
     * URLEncoder writes a space as '+', which is swapped for %20 in a path. Example: it's a.pdf
     * becomes it%27%27s%20a.pdf.
     */
    private static String encode(String value) {
        return URLEncoder.encode(value.replace("'", "''"), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private String request(String method, String path, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(siteUrl + path).openConnection();
        // HttpURLConnection accepts only standard method names, so MERGE is sent as POST with an
        // X-HTTP-Method header that names the real method.
        connection.setRequestMethod("MERGE".equals(method) ? "POST" : method);
        if ("MERGE".equals(method)) {
            connection.setRequestProperty("X-HTTP-Method", "MERGE");
            connection.setRequestProperty("Content-Type", "application/json;odata=verbose");
        }
        connection.setRequestProperty("Accept", "application/json;odata=verbose");
        // Authorization is applied before the body is written, because request headers can no
        // longer be set once the connection is made.
        handler.getAuthenticationSession().authorize(connection);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        // Any status of 300 or more, redirects included, becomes an IOException that carries the
        // method, path and status.
        if (code >= 300) {
            throw new IOException(method + " " + path + " answered " + code + " " + connection.getResponseMessage());
        }
        // The whole answer is buffered and decoded as UTF-8 for JSON.parse.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            in.transferTo(answer);
            return answer.toString(StandardCharsets.UTF_8);
        }
    }
}
