/*
 * Serves web-capture requests by forwarding each operation (content-type lists, descriptions,
 * index fields, imports and status tracking) to a SharepointController. The controller is a REST
 * implementation built on first use from a servlet init parameter and cached in a field for later
 * calls. Before an import is handed on, the incoming path is cut down to its file name and
 * prefixed with the handler's upload path.
 */
package com.ixleza.imaging.webcontrols.capture;

import com.ixleza.imaging.webcontrols.capture.authentication.AuthenticationSession;
import com.ixleza.imaging.webcontrols.capture.authentication.NullAuthenticationSession;
import com.ixleza.imaging.webcontrols.capture.sharepoint.SharepointController;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SharepointHandler extends WebCaptureRequestHandler
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until getSharepointController first runs; after that every delegating method reuses
	 * this one instance.
	 */
	private SharepointController sharepointController;
	private static final String initParamName = "".intern();
	
	
	@Override
	protected List<String> getContentTypeList(HttpServletRequest req,
			HttpServletResponse resp) {
		return getSharepointController().getContentTypeList();
	}
	@Override
	protected List<LinkedHashMap<String, String>> getContentTypeDescription(
			HttpServletRequest req, HttpServletResponse resp,
			String documentName) {
		return getSharepointController().getContentTypeDescription(documentName);
	}
	@Override
	protected Dictionary<String, String> importDocument(HttpServletRequest req, HttpServletResponse resp,
			String filePath, String documentClassSelected,
			String concatenateMultiplePages, String dpi) 
	{
		
		// Only the last path element is kept, so "/tmp/scan/a.pdf" becomes "a.pdf" before being
		// joined to the upload path.
		File f = new File(filePath);
		String fileName = f.getName();
		try
		{
			fileName = this.getUploadPath() + "" + fileName;
		} catch (IOException e)
		{
			// Fall back to the plain file name
		}
		// The controller receives the rebuilt upload-path name, not the caller's original
		// filePath; dpi is not passed on.
		Dictionary<String, String> results = getSharepointController().importDocument(fileName, documentClassSelected, concatenateMultiplePages);
		return results;
	}
	@Override
	protected Dictionary<String, String> importDocumentWithIndexFields(HttpServletRequest req, HttpServletResponse resp,
			String filePath, String documentClassSelected,
			String concatenateMultiplePages, String dpi,String indexFields) 
	{
		// Same name rebuilding as importDocument, so both import paths hand the controller the
		// same form of file name.
		File f = new File(filePath);
		String fileName = f.getName();
		try
		{
			fileName = this.getUploadPath() + "" + fileName;
		} catch (IOException e)
		{
			// Fall back to the plain file name
		}
		Dictionary<String, String> results = getSharepointController().importDocumentWithIndexFieldsHelper(fileName, 
															documentClassSelected, concatenateMultiplePages,indexFields);
		return results;
	}
	
	@Override
	protected List<LinkedHashMap<String, String>> indexFieldsForDocumentClass(
			String documentClassNameSelected, String documentName)
	{
		return getSharepointController().indexFieldsForDocumentClassHelper(documentClassNameSelected,documentName);
	}
	@Override
	protected Dictionary<String, String> trackStatus(String uri)
	{
		return getSharepointController().trackStatus(uri);
	}
	protected AuthenticationSession createAuthenticationSession() {
		// Each call builds a new session object rather than sharing one.
		return new NullAuthenticationSession();
	}
	protected SharepointController getSharepointController() {
		if (sharepointController != null)
			return sharepointController;
		
		// Needs the servlet to be initialised, since the URL comes from its ServletConfig.
		ServletConfig config = this.getServletConfig();
		// The init parameter must be configured; if it is absent this returns null and the
		// endsWith call below throws NullPointerException.
		String url = config.getInitParameter(initParamName);
		if (!url.endsWith(""))
			url = url + "";
		sharepointController = new SharepointRestController(this, url);
		return sharepointController;
	}
}
