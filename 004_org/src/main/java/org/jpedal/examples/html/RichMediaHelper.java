/*
 * Extracts the embedded files of a rich-media form annotation into the output's video folder. It
 * returns a map from each file's output-relative path to a lowercase media type, in asset order.
 * Asset names are checked with canonical paths so that none can land outside that folder. The map
 * is empty when there are no assets.
 */
package org.jpedal.examples.html;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FSObject;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.output.OutputDisplay;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.StringUtils;

final class RichMediaHelper {

    private RichMediaHelper() { }

    static Map<String, String> writeOutRichMedia(final FormObject formObject, final OutputDisplay output,
                                                 final PdfObjectReader currentPdfFile) {
        final PdfObject richMediaObj = formObject.getDictionary(-1263082253);
        currentPdfFile.checkResolved(richMediaObj);
        final PdfObject AssetsObj = richMediaObj.getDictionary(1127568774);

        final Map<String, String> media = new LinkedHashMap<>();

        if (AssetsObj != null) {
            currentPdfFile.checkResolved(AssetsObj);
            final PdfArrayIterator namesArray = AssetsObj.getMixedArray(826094945);

            if (namesArray != null && namesArray.getTokenCount() > 0) {

                final String location = output.fileName + "/video/";

                File videoDir = new File(output.rootDir + location);
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }

                // The names array holds pairs, and each pass reads a name and then its file
                // specification, so skipping an entry after both reads keeps the pairs aligned.
                while (namesArray.hasMoreTokens()) {
                    final String fileTarget = location + StringUtils.getTextString(namesArray.getNextValueAsByte(true), false);
                    final String value = namesArray.getNextValueAsString(true);

                    if (!isInsideFolder(videoDir, new File(output.rootDir + fileTarget))) {
                        LogWriter.writeLog("Rich media asset name outside output folder ignored: " + fileTarget);
                        continue;
                    }

                    // The type is the text after the last dot, lowercased: clip.MOV gives mp4,
                    // talk.webm gives webm, and a name with no dot gives unknown.
                    final int ptr = fileTarget.lastIndexOf('.');
                    String type;
                    if (ptr == -1) {
                        type = "unknown";
                    } else {
                        type = fileTarget.substring(ptr + 1).toLowerCase();
                        if ("m4v".equals(type) || "mov".equals(type)) {
                            // report .m4v and .mov files as mp4
                            type = "mp4";
                        }
                    }

                    // The value is wrapped as a file-specification object with status 2 when it
                    // starts with '<' and 1 otherwise, and its bytes are attached for
                    // checkResolved to parse.
                    PdfObject FObj = new FSObject(value);

                    final byte[] jsData = StringUtils.toBytes(value);
                    if (jsData[0] == '<') {
                        FObj.setStatus(2);
                    } else {
                        FObj.setStatus(1);
                    }
                    FObj.setUnresolvedData(jsData, 5667);

                    currentPdfFile.checkResolved(FObj);

                    final PdfObject EFobj = FObj.getDictionary(5398);
                    if (EFobj != null) {
                        currentPdfFile.checkResolved(EFobj);
                        final PdfObject Fobj = EFobj.getDictionary(22);

                        // A stream already cached on disk is copied; otherwise its decoded bytes
                        // are written, and a failed write is only logged.
                        final String nameOnDisk = Fobj.getCachedStreamFile(currentPdfFile.getObjectReader());

                        if (nameOnDisk != null) {
                            ObjectStore.copy(nameOnDisk, output.rootDir + fileTarget);

                        } else {
                            //write our data to disk
                            final byte[] fileData = Fobj.getDecodedStream();

                            if (fileData != null) {
                                try {
                                    ObjectStore.writeToFile(output.rootDir + fileTarget, fileData);
                                } catch (final IOException e) {
                                    LogWriter.writeLog(e);
                                }
                            }
                        }
                    }

                    // Every name that passes the folder check is added, even when it has no
                    // embedded file or its data could not be written.
                    media.put(fileTarget, type);
                }
            }
        }

        return media;
    }

    private static boolean isInsideFolder(final File folder, final File file) {
        try {
            // Canonical paths resolve .. segments, and the base ends with a separator, so a
            // sibling folder such as video2 does not count as inside video.
            final String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (final IOException e) {
            // A path that cannot be resolved counts as outside, so its asset is skipped.
            LogWriter.writeLog(e);
            return false;
        }
    }
}
