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

/**
 * Represents a collection of font files. Allows fast look-up of the font file
 * location by font name
 * 
 */
@AtalaInternal
public class FontManager {

	Object lock = new Object();
	private HashMap<String, String> fontPathsByName;
	private ArrayList<String> directories;

	public FontManager() {
		fontPathsByName = new HashMap<String, String>();
		directories = new ArrayList<String>();

	}

	/**
	 * Creates a new instance of FontManager and populates it with a collection
	 * of specified directories. If rescanNow is true immediately reconstructs
	 * the font list.
	 */
	public FontManager(boolean rescanNow, String... directories) {
		this();
		if (directories == null)
			throw new IllegalArgumentException(strings[11]);
		for (String dir : directories) {
			addDirectory(dir);
		}
		if (rescanNow)
			rebuildFontList();
	}

	/**
	 * Adds path to a directory that will be scanned for font files. This
	 * doesn't immediately update the map of font locations, if you want to
	 * immediately update the font list call {@see #rebuildFontList()}
	 * 
	 * @param path
	 */
	public void addDirectory(String path) {
		synchronized (lock) {
			if (!directories.contains(path)) {
				directories.add(path);
			}
		}
	}

	/**
	 * Removes directory from list of directories to be scanned for fonts This
	 * doesn't immediately update the map of font locations, if you want to
	 * immediately update the font list call {@see #rebuildFontList()}
	 * 
	 */
	public void removeDirectory(String path) {
		synchronized (lock) {
			if (directories.contains(path))
				directories.remove(path);
		}
	}

	/**
	 * Does an immediate scan of all directories and rebuilds the font names ->
	 * file locations map
	 * 
	 * @return List of the names of all registered fonts
	 */
	public List<String> rebuildFontList() {
		ArrayList<String> newFonts = new ArrayList<String>();
		synchronized (lock) {
			fontPathsByName.clear();
			for (String path : directories) {
				scanDirectory(path, newFonts);
			}
			return newFonts;
		}
	}

	private void scanDirectory(String path, List<String> foundFonts) {
		File curDir = new File(path);
		File[] fontFiles = curDir.listFiles(new PdfFileFilter(this));
		if (fontFiles == null)
			return;
		for (File fontFile : fontFiles) {
			try {
				FileImageInputStream fontStream = new FileImageInputStream(
						fontFile);
				String newFont = registerFont(fontFile.getAbsolutePath(),
						fontStream);
				if (newFont != null)
					foundFonts.add(newFont);
				fontStream.close();
			} catch (IOException e) { /* Just don't add this file into fonts */
			}
		}
	}

	private String registerFont(String absolutePath, ImageInputStream fontStream) {
		// Extract its name
		String fontName = readFontName(fontStream);
		if (fontName == null)
			return null;

		if (fontPathsByName.containsKey(fontName))
			return null;

		fontPathsByName.put(fontName, absolutePath);
		return fontName;
	}

	private String readFontName(ImageInputStream fontStream) {
		try {
			TrueTypeParser parser = new TrueTypeParser();
			if (!parser.parse(fontStream))
				return null;
			if (!parser.containsTableDirectory(strings[13]))
				return null;
			if (parser.getFontFullName() != null)
				return parser.getFontFullName().value;
			if (parser.getFontFamily() == null)
				return null; // couldn't infer the font name - not a valid font
			if (parser.getFontSubfamily() == null)
				return parser.getFontFamily().value; // Only subfamily is null
			if (parser.getFontSubfamily().value.equals(strings[12]))
				return parser.getFontFamily().value;
			return parser.getFontFamily().value + " "
					+ parser.getFontSubfamily().value; // unique name

		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Get list of font directories
	 */
	public Iterable<String> getDirectories() {
		return directories;
	}

	/**
	 * Get list of font names
	 */
	public Iterable<String> getFontNames() {
		return fontPathsByName.keySet();
	}

	/**
	 * Get list of font file locations (fully qualified path names)
	 */
	public Iterable<String> getFontPaths() {
		return fontPathsByName.values();
	}

	/**
	 * Finds font file by its name.
	 * Returns path to the font or null if not found.
	 */
	public String getFontPath(String name) { 
		return fontPathsByName.get(name); 
	}
	
	public static FontManager getWindowsFontManager(String path) {
		if (path == null)
			path = strings[3];
		String winFolder = System.getenv(strings[0]);
		if (winFolder == null) {
			String root = System.getenv(strings[2]);
			if (root == null)
				root = strings[1];
			winFolder = root + strings[4];
		}
		String fontsPath = winFolder + "" + path;
		return new FontManager(true, fontsPath);
	}
	
	public static FontManager getWindowsFontManager() {
		return getWindowsFontManager(null);
	}

	public static FontManager getLinuxFontManager() {
		return new FontManager(true, strings[10], strings[9]);
	}

	public static FontManager getLinuxFontManager(boolean clean, String... languagePacks) {
		
		FontManager fm = (clean ? new FontManager() : new FontManager(false,
						strings[7], strings[6]));
		
		for (String s : languagePacks)  {
			fm.addDirectory(strings[5] + s + strings[8]);
		}
		fm.rebuildFontList();
		return fm;
	}

	private static final String[] strings;

	static {
		// encoded literals, decoded by XOR with a repeating five-value mask
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "",
				"", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 82;
					break;
				default:
					mask = 50;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			strings[i] = new String(chars).intern();
		}
	}

}
