package com.ixleza.ocr.tesseract;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.ocr.OcrException;
import com.ixleza.ocr.OcrLine;
import com.ixleza.ocr.OcrPage;
import com.ixleza.ocr.OcrRegionCollection;
import com.ixleza.ocr.OcrTextRegion;
import com.ixleza.ocr.OcrWord;
import com.ixleza.products.ocr.JoltTesseractProduct;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Recognises the text of an image with the Tesseract OCR engine, a host program run at the path
 * given. The engine writes its result as tab-separated rows (level, page, block, paragraph, line,
 * word, left, top, width, height, confidence, text); each block becomes an {@link OcrTextRegion},
 * each line an {@link OcrLine} and each word an {@link OcrWord}.
 */
public class TesseractEngine {
    /**
     * Tesseract's TSV levels are 1 page, 2 block, 3 paragraph, 4 line and 5 word. Page and
     * paragraph rows are not used.
     */
    private static final int LEVEL_BLOCK = 2;
    private static final int LEVEL_LINE = 4;
    private static final int LEVEL_WORD = 5;

    private final String executablePath;

    public TesseractEngine(String executablePath) {
        JoltTesseractProduct.checkLicense();
        this.executablePath = executablePath;
    }

    /** Recognises the text of the image into a page of the image's size and resolution. */
    public OcrPage translate(AtalaImage image) throws IOException {
        OcrPage page = new OcrPage(image);
        page.getRegions().addAll(recognize(executablePath, image.toBufferedImage()));
        return page;
    }

    /** Runs the engine at {@code executablePath} on the image and returns its text regions. */
    static OcrRegionCollection recognize(String executablePath, BufferedImage image) throws IOException {
        // The image reaches the engine through a temporary PNG. The finally block deletes it
        // whatever happens.
        File input = File.createTempFile("ocr", ".png");
        try {
            ImageIO.write(image, "png", input);
            // The arguments are the input image, "stdout" to send the result to standard output,
            // and "tsv" for the table format. Discarding stderr keeps that pipe from filling and
            // stalling the process.
            Process process = new ProcessBuilder(executablePath, input.getPath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            OcrRegionCollection regions = new OcrRegionCollection();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // The first row is the column header.
                reader.readLine();
                OcrTextRegion region = null;
                OcrLine line = null;
                String row;
                while ((row = reader.readLine()) != null) {
                    // The limit -1 keeps trailing empty fields, so a row with empty text still has
                    // all 12 fields.
                    String[] fields = row.split("\t", -1);
                    if (fields.length < 12) {
                        continue;
                    }
                    // A non-numeric field throws NumberFormatException out of the method; the
                    // temporary file is still deleted.
                    Rectangle bounds = new Rectangle(Integer.parseInt(fields[6]), Integer.parseInt(fields[7]),
                            Integer.parseInt(fields[8]), Integer.parseInt(fields[9]));
                    int level = Integer.parseInt(fields[0]);
                    if (level == LEVEL_BLOCK) {
                        region = new OcrTextRegion(bounds);
                        regions.add(region);
                    } else if (level == LEVEL_LINE && region != null) {
                        line = new OcrLine(bounds);
                        region.getLines().add(line);
                    } else if (level == LEVEL_WORD && line != null && !fields[11].trim().isEmpty()) {
                        // The 0-100 confidence becomes 0-1: 87 becomes 0.87.
                        line.getWords().add(new OcrWord(bounds, fields[11], Double.parseDouble(fields[10]) / 100));
                    }
                }
            }
            // All output is read before waiting, so a full stdout pipe cannot block the engine. A
            // non-zero exit discards every region already read.
            if (process.waitFor() != 0) {
                throw new OcrException("Tesseract failed with exit code " + process.exitValue());
            }
            return regions;
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is wrapped.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            input.delete();
        }
    }
}
