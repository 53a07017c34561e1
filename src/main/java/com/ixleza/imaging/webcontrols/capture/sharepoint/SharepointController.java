/*
 * Declares the SharePoint operations a capture handler passes its work to: listing content types,
 * describing them and their index fields, importing a file with or without index fields, and
 * reading a file's status. Results come back as string maps and lists of string maps.
 */
package com.ixleza.imaging.webcontrols.capture.sharepoint;

import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Imports captured documents into a SharePoint document library, with their content type and index fields.
 */
public interface SharepointController {
    List<String> getContentTypeList();

    List<LinkedHashMap<String, String>> getContentTypeDescription(String documentName);

    Dictionary<String, String> importDocument(String fileName, String contentType, String concatenateMultiplePages);

    Dictionary<String, String> importDocumentWithIndexFieldsHelper(String fileName, String contentType,
            String concatenateMultiplePages, String indexFields);

    List<LinkedHashMap<String, String>> indexFieldsForDocumentClassHelper(String contentType, String documentName);

    Dictionary<String, String> trackStatus(String uri);
}
