package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeFontParser;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * This class maintains a list of font names and locations for all fonts
 * in a set of directories.
 * <p>
 * This class is usually instantiated via one of the factory methods. These
 * factory methods instantiate a new manager, populate it with directories handled
 * by pre-defined rules.
 * <p>
 * It is also possible to use this class to handle more unique use cases by instantiating
 * the class directly and then adding such paths as needed.
 */
@AtalaInternal
public class FontManager {

    Object lock = new Object();

    private HashMap<String, String> fontPathsByName;
    private ArrayList<String> directories;

    /** Creates a font manager. */
    public FontManager(){
        fontPathsByName = new HashMap<String, String>();
        directories = new ArrayList<String>();
    }

    public FontManager(boolean rebuild, String... baseDirectories){
        this();

        if(baseDirectories == null) {
            throw new IllegalArgumentException(__DSTRINGS[6]);
        }

        for(String directory: baseDirectories)
            addDirectory(directory);

        if(rebuild)
            rebuildFontList();
    }

    /** Add the directory d to the list of directories handled by this font manager.
     @param d the directory path to add to the list.
    */
    public void addDirectory(String d){
        synchronized (lock) {

            if(!directories.contains(d))
                directories.add(d);
        }
    }

    /** Removes the directory d from the list of directories handled by this font manager.
     *
     @param d the path to remove from the list of paths handled managed.
     */
    public void removeDirectory(String d){
        synchronized (lock) {
            if(directories.contains(d))
                directories.remove(d);
        }
    }

    /** Rescans all the directories to build a new list of available fonts.
     * @return the names of the fonts found by this scan.
     */
    public List<String> rebuildFontList() {
        synchronized (lock) {
            ArrayList<String> result = new ArrayList<String>();
            fontPathsByName.clear();
            for(String s: directories)
                scanDirectory(s, result);
            return result;
        }
    }

    private void scanDirectory(String path, List<String> result) {
        File fd = new File(path);

        File []files = fd.listFiles(new PdfFileFilter(this));
        if(files == null)
            return;

        for(File f: files){
            try {
                FileImageInputStream fs = new FileImageInputStream(f);
                String s = registerFont(f.getAbsolutePath(), fs);
                if(s != null)
                    result.add(s);
                fs.close();
            } catch (IOException e) {
                //keep going
            }
        }

    }

        private String registerFont(String path, ImageInputStream fs) {
        String name = readFontName(fs);

        if(name == null || fontPathsByName.containsKey(name))
            return null;

        fontPathsByName.put(name, path);
        return name;
    }

    private String readFontName(ImageInputStream fs)  {
        try {
            TrueTypeFontParser parser = new TrueTypeFontParser();
            if(!parser.parse(fs))
            return null;

            if(!parser.containsTableDirectory(__DSTRINGS[1]))
            return null;

            if(parser.getFontFullName() != null)
                return parser.getFontFullName().value;

            if(parser.getFontFamily() == null)
                return null;

            if(parser.getFontSubfamily() == null || parser.getFontSubfamily().value.equals(__DSTRINGS[0]))
                return  parser.getFontFamily().value;

            return parser.getFontFamily().value + " " + parser.getFontSubfamily().value;

        } catch (IOException e) {
            return null;
        }
    }

    /** Returns an iterable listing of all the directories managed. */
    public Iterable<String> getDirectories(){
        return directories;
    }

    /** Returns an iterable list of all known fontNames. */
    public Iterable<String> getFontNames(){
        return fontPathsByName.keySet();
    }

    /** Returns an iterable list of all known fontPaths. */
    public Iterable<String> getFontPaths(){
        return fontPathsByName.values();
    }

    /** Returns the file system location of the font with the given name. */
    public String getFontPath(String fontName){
        return fontPathsByName.get(fontName);
    }

    /** Returns a font manager designed for windows based on the windows environment variables.
     * <p>
     * The root directory is taken from the environment variables, falling back to a default
     * when they are not set. The font directory is the root directory followed by
     * *optionalFontDirectory*, or by a default font subdirectory when it is null.
     * The directory is then scanned to build the list of available fonts.
     *
     * @param optionalFontDirectory the optional override directory for scanning and finding fonts.
     * @return a font manager instance for Windows OS.
     */
    public static FontManager getWindowsFontManager(String optionalFontDirectory) {
        String suffix = optionalFontDirectory != null ? optionalFontDirectory : __DSTRINGS[10];
        String rootDir =  System.getenv(__DSTRINGS[7]);

        if(rootDir == null)
        {
            rootDir =  System.getenv(__DSTRINGS[9]);
            if(rootDir == null)
                rootDir = __DSTRINGS[8];
            rootDir += __DSTRINGS[11];
        }

        final String dir = rootDir + suffix;

        final FontManager result = new FontManager(true, dir);
        return result;
    }

    /** Returns a font manager designed for windows based on the windows environment variables. */
    public static FontManager getWindowsFontManager(){

        return getWindowsFontManager(null);
    }

    /**
     * Returns a font manager instance designed to scan the default font directories on a Linux OS.
     *
     * @return a font manager instance for Linux OS.
     */
    public static FontManager getLinuxFontManager() {

        return new FontManager(true,
                __DSTRINGS[13],
                __DSTRINGS[12]
                );
    }

    /**
     * Returns a FontManager instance for Linux that also scans the given additional subdirectories.
     *
     * @param includeHomeDirectory when true, the manager starts without the default base directories.
     * @param additionalSubDirectories optional number of additional subdirectories to scan.
     * @return a FontManager instance designed for Linux OS.
     */
    public static FontManager getLinuxFontManager(boolean includeHomeDirectory, String... additionalSubDirectories)
    {
        final FontManager result = includeHomeDirectory ? new FontManager() : new FontManager(false, __DSTRINGS[3], __DSTRINGS[2]);

        for(String additionalSubDirectory : additionalSubDirectories)
            result.addDirectory( __DSTRINGS[4]  + additionalSubDirectory + __DSTRINGS[5]);

        result.rebuildFontList();
        return result;
    }

    static private final String[] __DSTRINGS;
    static {
        String []__s={"","","","","","","","","","","","","",""};
        // decode the obfuscated string table
        for(int n = 0; n < __s.length; n++) {
            char[] chars = __s[n].toCharArray();
            for(int i = 0; i < chars.length; i++) {
                int key;
                switch(i % 5) {
                    case 0: key = 39; break;
                    case 1: key = 50; break;
                    case 2: key = 59; break;
                    case 3: key = 59; break;
                    default: key = 29; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            __s[n] = new String(chars).intern();
        }
        __DSTRINGS=__s;}
}
