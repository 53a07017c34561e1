/*
 * Sends the capture control's GET and POST requests alike to handleRequest. handleRequest picks an
 * abstract operation by the action parameter, passes the other request parameters on as strings
 * that may be null, and writes the result as UTF-8 JSON through JsonHelper. Subclasses supply the
 * operations against their content server and the authentication session. That session is created
 * on first use and then reused by the servlet instance.
 */
package com.ixleza.imaging.webcontrols.capture;

import com.ixleza.imaging.webcontrols.capture.authentication.AuthenticationSession;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet behind the web capture control's import: it answers the control's requests (named by the
 * "action" parameter) from the content server a subclass talks to, as JSON.
 * Uploaded files lie in the folder named by the "UploadPath" init parameter (else the temporary folder).
 */
public abstract class WebCaptureRequestHandler extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized servlet starts without a session, and getAuthenticationSession
     * creates a new one.
     */
    private transient AuthenticationSession authenticationSession;

    protected abstract List<String> getContentTypeList(HttpServletRequest req, HttpServletResponse resp);

    protected abstract List<LinkedHashMap<String, String>> getContentTypeDescription(HttpServletRequest req,
            HttpServletResponse resp, String documentName);

    protected abstract Dictionary<String, String> importDocument(HttpServletRequest req, HttpServletResponse resp,
            String filePath, String documentClassSelected, String concatenateMultiplePages, String dpi);

    protected abstract Dictionary<String, String> importDocumentWithIndexFields(HttpServletRequest req,
            HttpServletResponse resp, String filePath, String documentClassSelected,
            String concatenateMultiplePages, String dpi, String indexFields);

    protected abstract List<LinkedHashMap<String, String>> indexFieldsForDocumentClass(
            String documentClassNameSelected, String documentName);

    protected abstract Dictionary<String, String> trackStatus(String uri);

    /**
     * Called only while no session is held, normally once per servlet instance.
     */
    protected abstract AuthenticationSession createAuthenticationSession();

    public AuthenticationSession getAuthenticationSession() {
        if (authenticationSession == null) {
            authenticationSession = createAuthenticationSession();
        }
        return authenticationSession;
    }

    /**
     * The folder uploaded files are kept in, ending in a separator.
     */
    protected String getUploadPath() throws IOException {
        // Without an UploadPath init parameter, the folder in java.io.tmpdir is used.
        String path = getServletConfig().getInitParameter("UploadPath");
        File folder = new File(path != null ? path : System.getProperty("java.io.tmpdir"));
        // An existing folder is used as it is; otherwise it is created along with its parents, and
        // if that fails an IOException is thrown.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create the upload folder " + folder);
        }
        // Canonical, so relative settings are resolved; the separator is appended so that a file
        // name can be joined on directly.
        return folder.getCanonicalPath() + File.separator;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleRequest(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleRequest(req, resp);
    }

    private void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String action = req.getParameter("action");
        String json;
        // Action names match case-sensitively; each branch maps request parameters onto the
        // operation's arguments, so documentClass becomes the selected document class.
        if ("ContentTypeList".equals(action)) {
            json = JsonHelper.listToJson(getContentTypeList(req, resp));
        } else if ("ContentTypeDescription".equals(action)) {
            json = JsonHelper.linkedMapListToJson(
                    getContentTypeDescription(req, resp, req.getParameter("documentName")));
        } else if ("ImportDocument".equals(action)) {
            json = JsonHelper.dictToJson(importDocument(req, resp, req.getParameter("filePath"),
                    req.getParameter("documentClass"), req.getParameter("concatenateMultiplePages"),
                    req.getParameter("dpi")));
        } else if ("ImportDocumentWithIndexFields".equals(action)) {
            json = JsonHelper.dictToJson(importDocumentWithIndexFields(req, resp, req.getParameter("filePath"),
                    req.getParameter("documentClass"), req.getParameter("concatenateMultiplePages"),
                    req.getParameter("dpi"), req.getParameter("indexFields")));
        } else if ("IndexFieldsForDocumentClass".equals(action)) {
            json = JsonHelper.linkedMapListToJson(indexFieldsForDocumentClass(req.getParameter("documentClass"),
                    req.getParameter("documentName")));
        } else if ("TrackStatus".equals(action)) {
            json = JsonHelper.dictToJson(trackStatus(req.getParameter("uri")));
        } else {
            // A missing action reads as null and also lands here, answering 400 with "unknown
            // action: null"; no JSON is written.
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown action: " + action);
            return;
        }
        // The content type and character encoding are set before getWriter, because the writer's
        // encoding is fixed when the writer is obtained.
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        resp.getWriter().write(json);
    }
}
