/*
 * Keeps a map from font name to font file path, built by scanning a list of directories for files
 * accepted by ExtensionFileFilter and reading each one as a TrueType font. Directories are added
 * first, then rebuildFontList clears the map and rescans them all; the constructor taking
 * rebuild=true does this for you. The shared lock guards the directory list and the map during
 * add, remove and rebuild, while the getters read them without it. The static factories fill the
 * directory list from fixed strings and environment variables before rebuilding.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeParser;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class FontManager {

    /**
     * Held by addDirectory, removeDirectory and rebuildFontList so a rescan never sees the
     * directory list change halfway through.
     */
    Object lock = new Object();
    /**
     * Font name to absolute path; the first file found with a given name keeps it.
     */
    private HashMap<String, String> fontPaths;
    private ArrayList<String> directories;

    public FontManager() {
        fontPaths = new HashMap<String, String>();
        directories = new ArrayList<String>();
    }

    /**
     * A null array is rejected; with rebuild false the map stays empty until rebuildFontList is
     * called.
     */
    public FontManager(boolean rebuild, String...directories) {
        this();

        if (directories == null)
            throw new IllegalArgumentException(strings[11]);

        for (String dir : directories)
            addDirectory(dir);

        if (rebuild)
            rebuildFontList();
    }

    public void addDirectory(String directory) {
        synchronized (lock) {
            // The contains check keeps the list free of duplicates, so no directory is scanned
            // twice in one rebuild.
            if (!directories.contains(directory))
                directories.add(directory);
        }
    }

    public void removeDirectory(String directory) {
        synchronized (lock) {
            // Fonts already found in this directory stay registered until the next rebuild.
            if (directories.contains(directory))
                directories.remove(directory);
        }
    }

    /**
     * Returns only the names registered in this pass, in scan order; names skipped as duplicates
     * are not included.
     */
    public List<String> rebuildFontList() {
        List<String> files = new ArrayList<String>();
        synchronized (lock) {
            fontPaths.clear();
            for (String dir : directories)
                scanDirectory(dir, files);
        }
        return files;
    }

    private void scanDirectory(String directory, List<String> files) {

        // Scan the directory through the filter and register each font found
        File d = new File(directory);
        // listFiles returns null when the path is not a readable directory, so a missing directory
        // is skipped.
        File[] list = d.listFiles(new ExtensionFileFilter(this));
        if (list == null) return;

        for (File file : list) {
            try {
                FileImageInputStream stream =  new FileImageInputStream(file);
                String name = registerFont(file.getAbsolutePath(), stream);
                if (name != null) files.add(name);
                stream.close();
            }
            catch (IOException ie) {
                // ignore file we cannot read
            }
        }

    }

    private String registerFont(String path, ImageInputStream stream) {
        String name = readFontName(stream);
        if (name == null)
            return null;

        // A later file with the same name is not registered and yields null, so it is left out of
        // the returned list.
        if (fontPaths.containsKey(name)) {
            // cannot have 2 fonts with the same name
            return null;
        }

        fontPaths.put(name, path);
        return name;
    }

    private String readFontName(ImageInputStream stream) {
        try {

            // Try to open this file as a true type font
            TrueTypeParser tp = new TrueTypeParser();
            if (!tp.parse(stream))
                return null;

            // A font that parses but lacks this table is not registered.
            if (!tp.containsTableDirectory(strings[13]))
                return null;

            // Attempt to get FullName first else use family+subfamily
            if (tp.getFontFullName() != null)
                return tp.getFontFullName().value;

            if (tp.getFontFamily() == null) return null;

            // For family "Sans" with subfamily "Italic" the name is "Sans Italic"; a missing
            // subfamily, or one equal to this fixed value, gives just "Sans".
            if (tp.getFontSubfamily() == null || tp.getFontSubfamily().value.equals(strings[12]))
                return tp.getFontFamily().value;

            return tp.getFontFamily().value + " " + tp.getFontSubfamily().value;

        }
        catch (IOException ie) {
            return null;
        }
    }

    /**
     * Return the live collections, not copies, and read them without the lock.
     */
    public Iterable<String> getDirectories() {
        return directories;
    }

    public Iterable<String> getFontNames() {
        return fontPaths.keySet();
    }

    public Iterable<String> getFontPaths() {
        return fontPaths.values();
    }

    public String getFontPath(String name) {
        return fontPaths.get(name);
    }

    public static FontManager getWindowsFontManager(String windows) {

        if (windows == null)
            windows = strings[4];

        // The system folder comes from an environment variable; failing that, a drive variable or
        // a fixed default drive plus a fixed suffix.
        String sysPath = System.getenv(strings[2]);
        if (sysPath == null) {
            String sysDrive = System.getenv(strings[5]);
            if (sysDrive == null) sysDrive = strings[3];
            sysPath = sysDrive + strings[6];
        }

        sysPath += "" + windows;

        FontManager mgr = new FontManager(true, sysPath );

        return mgr;
    }

    public static FontManager getWindowsFontManager() {
        return getWindowsFontManager(null);
    }


    public static FontManager getLinuxFontManager() {
        return new FontManager(true, strings[1], strings[0] );
    }

    public static FontManager getLinuxFontManager(boolean addLinuxDirectories, String... additionalDirectories) {

        // True starts with no directories; false starts with two fixed ones.
        FontManager mgr = addLinuxDirectories ? new FontManager(): new FontManager(false, strings[7], strings[10]);

        for (String dir: additionalDirectories)
            mgr.addDirectory(strings[9] + dir + strings[8]);

        mgr.rebuildFontList();
        return mgr;
    }
    private static final String[] strings;
    // Strings are stored XOR-encoded with a five-value rolling key
    static {
        // Each character is XORed with one of five keys picked by position, j % 5; for example j =
        // 7 gives 7 % 5 = 2, which uses 116.
        final String[] szObfuscatedStrings = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[szObfuscatedStrings.length];
        for (int i = 0; i < szObfuscatedStrings.length; i++) {
            final char[] chars = szObfuscatedStrings[i].toCharArray();
            for (int j = 0; j <= chars.length - 1; j++) {
                final int nOpIdx = j % 5;
                int nKey;
                switch (nOpIdx) {
                    case 0:
                        nKey = 43;
                        break;
                    case 1:
                        nKey = 45;
                        break;
                    case 2:
                        nKey = 116;
                        break;
                    case 3:
                        nKey = 29;
                        break;
                    default:
                        nKey = 63;
                        break;
                }
                chars[j] ^= (char)nKey;
            }
            strings[i] = new String(chars).intern();
        }
    }



}
