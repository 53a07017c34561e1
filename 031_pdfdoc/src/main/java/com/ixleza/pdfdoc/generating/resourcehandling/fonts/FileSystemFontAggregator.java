/*
 * Collects font descriptions from the regular files in a list of directories. The directory list
 * keeps only distinct, existing directories. Every add or remove rebuilds the font list by
 * rescanning each listed directory one level deep. A cache keyed by absolute file path stores each
 * FontInfo the provider returns, so a rescan reads only files not seen before. removeDirectory
 * also purges the cache entries of files directly in that directory. makeOSDependentAggregator
 * builds an instance from fixed per-OS directory lists.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.fonts.FontAggregator;
import com.ixleza.fonts.FontInfo;
import com.ixleza.fonts.FontInfoProvider;
import com.ixleza.shared.OperatingSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileSystemFontAggregator implements FontAggregator {
	/**
	 * Distinct directory strings in insertion order, each of which existed when it was added.
	 */
	private ArrayList<String> directoryList = new ArrayList<String>();
	/**
	 * Replaced wholesale by each rebuild rather than modified in place.
	 */
	private ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
	private FontInfoProvider fontInfoProvider = new TTFontInfoProvider();
	/**
	 * Absolute file path to FontInfo. Only non-null infos are stored, so files the provider
	 * rejects are asked again on every rescan.
	 */
	private HashMap<String, FontInfo> fontInfoCache = new HashMap<String, FontInfo>();

    /**
     * Returns null for any operating system value not handled by the switch, since directories
     * stays null.
     */
    public static FileSystemFontAggregator makeOSDependentAggregator() 
    {
        String[] directories = null;
        OperatingSystem operatingSystem = OperatingSystem.getOS();
        switch(operatingSystem)
        {
        case Windows:
            directories = windowsFontDirectories();
            break;
        case Unix:
            directories = unixFontDirectories();
            break;
        case Mac:
            directories = macFontDirectories();
            break;
        case MacOSX:
            // same directories as Unix
            directories = unixFontDirectories();
            break;
        }
        
        if(directories == null)
            return null;

        return new FileSystemFontAggregator(directories);
    }
    
    private static String[] windowsFontDirectories() 
    {
        // If the environment variable is unset, getenv returns null and the path starts with
        // "null". That path then fails isValidDirectory in addDirectories and is dropped.
        return new String[] { System.getenv(strings[1]) + strings[0] };
    }

    private static String[] unixFontDirectories() 
    {
        // The six fixed parent directories. Each parent is listed, and its direct subdirectories
        // are added as well.
        File[] parents = { 
            new File(strings[6]), 
            new File(strings[5]),
            new File(strings[4]), 
            new File(strings[7]), 
            new File(strings[2]),
            new File(strings[3])
        };
        ArrayList<String> directories = new ArrayList<String>();
        for (File p : parents) 
        {
            File[] families = p.listFiles();
            // The parent is added even when it does not exist; addDirectories filters it out
            // later.
            directories.add(p.getAbsolutePath());
            // a missing font directory lists no files
            if (families == null)
                continue;
            // Only one level of subdirectories is added; deeper ones are not walked.
            for (File f : families)
                if (f.isDirectory())
                    directories.add(f.getAbsolutePath());
        }
        String[] arr = new String[directories.size()];
        directories.toArray(arr);
        return arr;
    }

    private static String[] macFontDirectories() 
    {
        // Four fixed directories with no subdirectory expansion.
        return new String[] { strings[11], strings[9], strings[8], strings[10] };
    }

    public FileSystemFontAggregator(String... directories)
    {
        addDirectories(directories);
    }

	
    /**
     * Null entries are skipped. Duplicates are detected by exact string equality, so two spellings
     * of the same path both get in. Directories that do not exist or are not directories are
     * ignored. The font list is rebuilt even when nothing was added.
     */
    public void addDirectories(String... directories)
    {
        for(String dir : directories)
        {
            if(dir == null)
                continue;
            if(!this.directoryList.contains(dir) && isValidDirectory(dir))
                this.directoryList.add(dir);
        }
        rebuildFontList();
    }
    
    /**
     * Cache entries are dropped only when the argument equals a file's parent absolute path, so a
     * relative path removes the directory from the list but leaves its cache entries.
     */
    public void removeDirectory(String directory)
    {
        this.directoryList.remove(directory);
        removeFontsInDirectory(directory);
        rebuildFontList();
    }
	
	/**
	 * Returns the live internal list, so later adds and removes show through.
	 */
	public Iterable<String> directories() 
	{
		return this.directoryList;
	}

	/**
	 * Because each rebuild assigns a new list, an Iterable obtained earlier keeps the old font
	 * set.
	 */
	public Iterable<FontInfo> fonts() 
	{
		return this.fontList;
	}

	public FontInfoProvider getFontInfoProvider() 
	{
		return this.fontInfoProvider;
	}
	
	private void removeFontsInDirectory(String directory)
	{
        for(Iterator<String> it = this.fontInfoCache.keySet().iterator(); it.hasNext();)
        {
            if(isInDirectory(directory, it.next()))
                it.remove();
        }
	}
	
	/**
	 * Compares the parent's absolute path with the directory string exactly, with no normalization
	 * of either side.
	 */
	private static boolean isInDirectory(String directory, String fontPath)
	{
		return new File(fontPath).getParentFile().getAbsolutePath().equals(directory);
	}
	
	/**
	 * Each directory is revalidated, because it may have vanished since it was added. Fonts are
	 * deduplicated through FontInfo equality, keeping the first occurrence in directory order. The
	 * field is reassigned only after the whole scan finishes.
	 */
	private void rebuildFontList()
	{
		ArrayList<FontInfo> newFontList = new ArrayList<FontInfo>();
		for(String dir : this.directoryList)
		{
			if(!isValidDirectory(dir))
				continue;
			List<FontInfo> list = scanDirectory(dir);
			if(list == null)
				continue;
			for(FontInfo fi : list)
			{
			    if(!newFontList.contains(fi))
			        newFontList.add(fi);
			}
		}
		this.fontList = newFontList;
	}
	
	/**
	 * Returns null when the directory cannot be listed, since File.listFiles returns null then.
	 * Otherwise it returns the infos of its regular files, filling the cache as it goes.
	 */
	private List<FontInfo> scanDirectory(String path)
	{
		ArrayList<FontInfo> list = new ArrayList<FontInfo>();
		File[] files = new File(path).listFiles();
		if(files == null)
			return null;
		for(File fontFile : files)
		{
		    if(!fontFile.isFile())
		        continue;
			String fontPath = fontFile.getAbsolutePath();
			FontInfo fi = fontInfoCache.get(fontPath);
			if(fi == null)
				fi = fontInfoProvider.getInfo(fontPath);
			if(fi == null)
			    continue;
			list.add(fi);
			// If it was loaded from the cache, don't re-add it to the cache
			if(!fontInfoCache.containsKey(fontPath))
			    fontInfoCache.put(fontPath, fi);
		}
		return list;
	}
	
	/**
	 * True only for an existing directory; a regular file at that path fails.
	 */
	private boolean isValidDirectory(String path)
	{
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

    /**
     * Holds the per-OS directory paths and the environment variable name, indexed by position and
     * filled once in the static block below.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[12];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextState = -1;
        decode: while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 121;
                                break;
                            case 1:
                                key = 15;
                                break;
                            case 2:
                                key = 42;
                                break;
                            case 3:
                                key = 10;
                                break;
                            default:
                                key = 20;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextState = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextState = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextState = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextState = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextState = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextState = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            nextState = 7;
                            continue decode;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            nextState = 8;
                            continue decode;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            nextState = 9;
                            continue decode;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            nextState = 10;
                            continue decode;
                        case 10:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextState = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

	
}
