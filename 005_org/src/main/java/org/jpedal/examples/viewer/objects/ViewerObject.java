/*
 * Holds the settings for one job (input, output, passwords, page options, crop bounds, thread
 * count) behind plain getters and setters. validate() turns the stored paths into File objects,
 * then records a valid flag and, on failure, an error message. toString() reads that flag: when
 * set, it builds a multi-line summary from the STRINGS fragments and the fields; otherwise it
 * returns the stored error message. Call validate() after the setters and before toString(),
 * because the valid branch dereferences inputFile, which only validate() assigns.
 */
package org.jpedal.examples.viewer.objects;

import java.io.File;

/**
 * Input, output and option settings for a job, checked by validate()
 */
public class ViewerObject {

    /**
     * In validate this decides whether the output file is checked, and in toString whether the
     * source and target directories or the output path are printed.
     */
    private boolean directoryMode;

    private String inputPath;
    /**
     * Assigned only by validate() from inputPath, so it stays null until validate() has run.
     */
    private File inputFile;

    private String outputPath;
    /**
     * Assigned only by validate(), and only in non-directory mode when the input check passes;
     * otherwise it keeps its earlier value, which may be null.
     */
    private File outputFile;

    private String sourceDir;
    private String targetDir;

    /**
     * These setters store the caller's array reference, not a copy, so later changes to that array
     * show through the getters.
     */
    private char[] ownerPassword;
    private char[] userPassword;
    private char[] password;
    private String description;
    private boolean stopOnError;
    /**
     * toString appends STRINGS[9] unless this is -1, so the default of 0 still adds that fragment.
     */
    private int pageNumber;
    private boolean cropToBox;
    private char[] keyBytes;
    private char[] fileId;
    private String label;
    private int pageLimit;

    private boolean embedFonts;
    private boolean valid; //set by validate()
    private String errorMessage;
    /**
     * Package-private, so code in the same package can read them directly; setBounds keeps min no
     * greater than max on each axis.
     */
    float minX;
    float minY;
    float maxX;
    float maxY;
    private int threadCount;
    private boolean enabled;

    /**
     * Built once when the class loads; toString and validate use indexes 0 to 11 by position, so
     * reordering entries changes which fragment appears where.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /** reverses the xor scrambling applied to the message strings */
    private static String decode(final String encoded) {
        // Each char is XORed with a key picked by its position modulo 5, so the five keys repeat
        // every five characters; applying the same XOR twice returns the input.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() makes equal results share one String instance.
        return new String(chars).intern();
    }

    public boolean isDirectoryMode() {
        return directoryMode;
    }

    public void setDirectoryMode(final boolean directoryMode) {
        this.directoryMode = directoryMode;
    }

    public void setInputPath(final String inputPath) {
        this.inputPath = inputPath;
    }

    public String getInputPath() {
        return inputPath;
    }


    public File getInputFile() {
        return inputFile;
    }

    public void setOutputPath(final String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setSourceDir(final String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public char[] getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(final char[] ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(final String targetDir) {
        this.targetDir = targetDir;
    }

    public char[] getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(final char[] userPassword) {
        this.userPassword = userPassword;
    }

    public void setPassword(final char[] password) {
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isStopOnError() {
        return stopOnError;
    }

    public void setStopOnError(final boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setCropToBox(final boolean cropToBox) {
        this.cropToBox = cropToBox;
    }

    public boolean isCropToBox() {
        return cropToBox;
    }

    public void setKeyBytes(final char[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public char[] getKeyBytes() {
        return keyBytes;
    }

    public void setFileId(final char[] fileId) {
        this.fileId = fileId;
    }

    public char[] getFileId() {
        return fileId;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setPageLimit(final int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    @Override
    public String toString() {
        // If validate() has not run or returned false, the else branch returns errorMessage, which
        // is null before any failed validate().
        if (valid) {
            String result = STRINGS[4] + inputFile.getAbsolutePath() + '\n';
            if (directoryMode) {
                result = result + STRINGS[3] + sourceDir + '\n' +
                        STRINGS[5] + targetDir + '\n';
            } else {
                result = result + STRINGS[2] + outputPath + '\n';
            }

            // The description and label fields are joined with fixed fragments and are printed
            // even when null, as the text "null".
            result = result + STRINGS[8] + description + STRINGS[10] + STRINGS[11] + label + '\n';
            if (isStopOnError())
                result = result + STRINGS[7];

            if (isCropToBox())
                result = result + STRINGS[6];

            // Only a fixed fragment is added here; the page number value itself is not printed.
            if (pageNumber != -1) {
                result = result + STRINGS[9];
            }

            return result;
        } else {
            return errorMessage;
        }
    }

    public boolean validate() {

        // new File(String) throws NullPointerException when inputPath is null, so the input path
        // must be set first.
        inputFile = new File(inputPath);
        // The job passes only when the input path neither exists nor is a directory; in that case
        // non-directory mode also requires the output file to exist and not be a directory.
        if (!inputFile.exists() && !inputFile.isDirectory()) {
            if (!directoryMode) {
                outputFile = new File(outputPath);
                if (!outputFile.exists() || outputFile.isDirectory()) {
                    errorMessage = STRINGS[0];
                    valid = false;
                    return valid;
                }
            }
            valid = true;
            return valid;
        }
        // Reached whenever the input path exists or is a directory, whatever the mode.
        errorMessage = STRINGS[1];
        valid = false;
        return valid;
    }

    public boolean isEmbedFonts() {
        return embedFonts;
    }

    public void setEmbedFonts(final boolean embedFonts) {
        this.embedFonts = embedFonts;
    }

    /**
     * Each axis is sorted independently. For example, setBounds(10, 5, 2, 8) gives minX 2, maxX
     * 10, minY 5, maxY 8, and equal values land the same either way.
     */
    public void setBounds(final float x1, final float y1, final float x2, final float y2) {

        if (x1 < x2) {
            minX = x1;
            maxX = x2;
        } else {
            maxX = x1;
            minX = x2;
        }

        if (y1 < y2) {
            minY = y1;
            maxY = y2;
        } else {
            maxY = y1;
            minY = y2;
        }
    }

    public float[] getBounds() {
        // Returns a new array in the order minX, minY, maxX, maxY, so writing to it does not
        // change the stored bounds.
        return new float[]{minX, minY, maxX, maxY};
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(final int threadCount) {
        this.threadCount = threadCount;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
