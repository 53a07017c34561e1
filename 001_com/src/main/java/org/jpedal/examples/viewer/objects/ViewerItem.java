/*
 * Holds the settings for one viewer job: input path, output path or directory, page range,
 * passwords, crop bounds, resolution and flags, as plain getter and setter state. validate()
 * checks that the input file exists and, unless directory output is chosen, that the output file
 * exists. It records the resulting File objects, a valid flag and a failure message. toString
 * depends on that call: until validate() succeeds it returns the stored message, which is null if
 * validate() never ran, and afterwards a multi-line summary built from the STRINGS texts.
 */
package org.jpedal.examples.viewer.objects;

import java.io.File;

public class ViewerItem {

    private boolean useDirectory;
    private boolean overwrite;
    private boolean splitPages;
    private boolean keepOpen;

    private String inputPath;
    private String outputPath;
    private String outputDirectory;
    private String fileNamePrefix;
    private String fileType;
    private String password;

    private char[] passwordChars;
    private char[] ownerPasswordChars;
    private char[] userPasswordChars;
    private char[] confirmPasswordChars;
    private char[] permissionPasswordChars;

    /**
     * toString treats -1 as "no start page"; the field starts at 0, so the page marker is printed
     * unless -1 is set explicitly.
     */
    private int startPage;
    private int endPage;

    /**
     * Package-private bounds, kept ordered by setBounds so that each min is no greater than its
     * max.
     */
    float minX;
    float minY;
    float maxX;
    float maxY;

    /**
     * Filled only by validate(); outputFile stays null in directory mode or when the input check
     * fails first.
     */
    private File inputFile;
    private File outputFile;

    private boolean valid;
    private String validationMessage;

    private int resolution;

    private boolean ignoreWarnings;

    public boolean isUseDirectory() {
        return useDirectory;
    }

    public void setUseDirectory(boolean useDirectory) {
        this.useDirectory = useDirectory;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getInputPath() {
        return inputPath;
    }

    /**
     * Null until validate() has run.
     */
    public File getInputFile() {
        return inputFile;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public File getOutputFile(){
        return outputFile;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public char[] getOwnerPasswordChars() {
        return ownerPasswordChars;
    }

    public void setOwnerPasswordChars(char[] ownerPasswordChars) {
        this.ownerPasswordChars = ownerPasswordChars;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
    }

    public char[] getUserPasswordChars() {
        return userPasswordChars;
    }

    public void setUserPasswordChars(char[] userPasswordChars) {
        this.userPasswordChars = userPasswordChars;
    }

    public void setPasswordChars(char[] passwordChars) {
        this.passwordChars = passwordChars;
    }

    public char[] getPasswordChars() {
        return passwordChars;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setSplitPages(boolean splitPages) {
        this.splitPages = splitPages;
    }

    public boolean isSplitPages() {
        return splitPages;
    }

    public void setConfirmPasswordChars(char[] confirmPasswordChars) {
        this.confirmPasswordChars = confirmPasswordChars;
    }

    public char[] getConfirmPasswordChars() {
        return confirmPasswordChars;
    }

    public void setPermissionPasswordChars( char[] permissionPasswordChars) {
        this.permissionPasswordChars = permissionPasswordChars;
    }

    public char[] getPermissionPasswordChars() {
        return permissionPasswordChars;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public boolean validate(){

        // new File(null) throws NullPointerException, so inputPath must be set before validate()
        // is called.
        inputFile = new File(inputPath);

        if(!inputFile.exists() || inputFile.isDirectory()){

            valid=false;
            // A failing call also clears a valid flag left by an earlier successful call.
            validationMessage=STRINGS[10];

            return false;
        }

        // In directory mode neither outputPath nor outputDirectory is checked; otherwise the
        // output file must already exist and must not be a directory.
        if(!useDirectory){

            outputFile= new File(outputPath);
            if(!outputFile.exists() ||  outputFile.isDirectory()){

                valid=false;
                validationMessage=STRINGS[11];

                return false;
            }
        }

        valid=true;
        return true;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    public void setBounds(float x1, float y1, float x2, float y2){

        // Example: setBounds(50, 10, 20, 40) gives minX 20, maxX 50, minY 10, maxY 40; equal
        // values take the else branch with the same result.
        if(x1<x2){

            this.minX =x1;
            this.maxX =x2;

        }else{

            this.minX =x2;
            this.maxX =x1;
        }

        if(y1<y2){

            this.minY =y1;
            this.maxY =y2;

        }else{

            this.minY =y2;
            this.maxY =y1;
        }
    }

    public float[] getBounds(){
        // The order is min x, min y, max x, max y, in a new array each call, so callers can change
        // it without touching the item.
        return new float[]{minX, minY, maxX, maxY};
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution){
        this.resolution=resolution;
    }

    public void setIgnoreWarnings(boolean ignoreWarnings) {
        this.ignoreWarnings = ignoreWarnings;
    }

    public boolean isIgnoreWarnings() {
        return ignoreWarnings;
    }

    public String toString(){

        if(valid){

            // inputFile is non-null here, because valid is only true after validate() has assigned
            // it.
            String itemString=STRINGS[8]+inputFile.getAbsolutePath()+'\n';

            if(useDirectory){

                itemString+=STRINGS[0]+outputDirectory+'\n'+STRINGS[7]+fileNamePrefix+'\n';

            }else{

                // Prints the raw outputPath string, not the absolute path of outputFile.
                itemString+=STRINGS[2]+outputPath+'\n';
            }

            // Only the String password is printed; none of the char array passwords appear in the
            // summary.
            itemString+=STRINGS[5]+fileType+STRINGS[9]+STRINGS[6]+password+'\n';

            if(isOverwrite()){

                itemString+=STRINGS[1];
            }

            if(isSplitPages()){

                itemString+=STRINGS[4];
            }

            if(startPage!=-1){

                itemString+=STRINGS[3];
            }

            return itemString;

        }else{

            return validationMessage;
        }
    }

    /**
     * strings are stored XOR-masked and unmasked once on class load
     */
    private static String decode(String masked) {
        // Same scheme as in ViewerComponentLinker but with its own key, so the two classes' masked
        // texts are not interchangeable.
        final int[] key = {84, 63, 85, 76, 107};
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ key[index % 5]);
        }
        return new String(chars).intern();
    }

    /**texts for toString and validation messages**/
    private static final String[] STRINGS=new String[]{decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")};


}
