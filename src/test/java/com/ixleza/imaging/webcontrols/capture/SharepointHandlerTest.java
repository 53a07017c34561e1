/*
 * Starts an in-process SharepointSite and a Jetty server on the loopback address that hosts
 * SharepointHandler at /capture. The tests then drive the handler's actions over HTTP. They list
 * content types and their index fields, import a file from the upload folder with index fields,
 * and track its status. They also check the error codes for an unknown action and for a missing
 * upload. Each test gets a new site, a new server and its own temporary upload folder, built in
 * start and torn down in stop.
 */
package com.ixleza.imaging.webcontrols.capture;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sharepoint.SharepointSite;

class SharepointHandlerTest {
    /**
     * JUnit makes a new directory for each test, and it serves as the handler's upload folder.
     */
    @TempDir
    Path uploads;

    private SharepointSite site;
    private Server jetty;
    private String handlerUrl;

    @BeforeEach
    void start() throws Exception {
        // LinkedHashMap keeps the content types in insertion order, and each one maps to its index
        // field names.
        Map<String, List<String>> contentTypes = new LinkedHashMap<String, List<String>>();
        contentTypes.put("Invoice", Arrays.asList("InvoiceNumber", "Vendor"));
        contentTypes.put("Contract", Arrays.asList("Party"));
        // The site is started before Jetty so its URL exists when it is handed to the handler.
        site = new SharepointSite(contentTypes);
        site.start();

        jetty = new Server();
        // No port is set, so the connector binds a free one, and the actual port is read back
        // after start.
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(SharepointHandler.class);
        // the handler reads the site's address from its (unnamed) init parameter
        holder.setInitParameter("", site.getUrl());
        // The handler looks up uploaded files in this folder.
        holder.setInitParameter("UploadPath", uploads.toString());
        context.addServlet(holder, "/capture");
        jetty.setHandler(context);
        jetty.start();
        // The URL can only be built after jetty.start, because getLocalPort reports the bound port
        // only then.
        handlerUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/capture";
    }

    @AfterEach
    void stop() throws Exception {
        // The handler is stopped before the site it talks to.
        jetty.stop();
        site.stop();
    }

    @Test
    void importsAnUploadedScanWithItsContentTypeAndIndexFields() throws Exception {
        BufferedImage scan = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        // One white pixel keeps the scan from being uniform.
        scan.getRaster().setSample(3, 3, 0, 255);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scan, "png", png);
        // The upload is written under the plain name scan.png.
        Files.write(uploads.resolve("scan.png"), png.toByteArray());

        String types = get("action=ContentTypeList");
        assertTrue(types.contains("Invoice") && types.contains("Contract"), types);
        String fields = get("action=IndexFieldsForDocumentClass&documentClass=Invoice");
        assertTrue(fields.contains("InvoiceNumber") && fields.contains("Vendor"), fields);

        // The filePath is a client-side path, yet the file stored on the site is the one in the
        // upload folder, so the handler finds the upload by its file name.
        String imported = get("action=ImportDocumentWithIndexFields&filePath=" + encode("C:/client/scan.png")
                + "&documentClass=Invoice&concatenateMultiplePages=true&dpi=200&indexFields="
                + encode("{\"InvoiceNumber\":\"4711\"}"));
        // JsonHelper's string table is blank, so its JSON has no quotes, separators or escaped '/'
        assertTrue(imported.contains("scan.png"), imported);
        // The site receives the uploaded PNG byte for byte under the Shared Documents library.
        assertArrayEquals(png.toByteArray(), site.getFile("/Shared Documents/scan.png"));
        Map<String, Object> item = site.getItemFields("/Shared Documents/scan.png");
        assertEquals("4711", item.get("InvoiceNumber"));
        // SharePoint document content type IDs begin with 0x0101, so the prefix shows the item was
        // given a document content type.
        assertTrue(String.valueOf(item.get("ContentTypeId")).startsWith("0x0101"));

        String status = get("action=TrackStatus&uri=" + encode("/Shared Documents/scan.png"));
        // The status response includes the stored file's size in bytes.
        assertTrue(status.contains(String.valueOf(png.size())), status);
    }

    @Test
    void unknownActionIsRefused() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(handlerUrl + "?action=Nothing").openConnection();
        // An unknown action is answered with 400 Bad Request.
        assertEquals(400, connection.getResponseCode());
    }

    @Test
    void missingUploadIsAnError() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(handlerUrl
                + "?action=ImportDocument&filePath=absent.png&documentClass=Invoice").openConnection();
        // A failed import returns 500, and nothing is stored on the site.
        assertEquals(500, connection.getResponseCode());
        assertEquals(null, site.getFile("/Shared Documents/absent.png"));
    }

    /**
     * Fails the test unless the response is 200, then returns the body decoded as UTF-8.
     */
    private String get(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(handlerUrl + "?" + query).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String value) {
        // URL-encodes a query value so the slashes, colon, braces and quotes in paths and JSON
        // come through intact.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
