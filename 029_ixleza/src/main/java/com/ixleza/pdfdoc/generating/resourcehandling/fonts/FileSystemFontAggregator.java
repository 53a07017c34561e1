/*
 * Keeps a list of font directories and builds a font list from the regular files directly inside
 * them. Each time a directory is added or removed, the whole list is rebuilt from every directory
 * that still exists. Font infos are cached by absolute file path, so files already read are not
 * parsed again. Entries for a directory are dropped from the cache only when that directory is
 * removed. A factory picks the starting directories for the current operating system and returns
 * null on any other system.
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
 private static final String[] strings;
 /**
  * Holds no null entries, no duplicate strings and only paths that existed when they were added.
  * It is returned live by directories().
  */
 private ArrayList<String> directoryPaths = new ArrayList<>();
 /**
  * Replaced, not changed in place, on every refresh, so an iterable obtained earlier from fonts()
  * keeps the old contents.
  */
 private ArrayList<FontInfo> fontList = new ArrayList<>();
 private FontInfoProvider fontInfoProvider;
 /**
  * Keyed by absolute file path. Files the provider rejects are not cached, so they are probed
  * again on every refresh.
  */
 private HashMap<String, FontInfo> fontCache;

 // Decodes the class's string table.
 static {
  String[] decoded = new String[12];
  String[] target = decoded;
  int index = 0;
  String encoded = "";
  int stage = -1;
  outer: while (true) {
   int currentStage = stage;
   char[] chars = encoded.toCharArray();
   int length = chars.length;
   int position = 0;
   int remaining = length;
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
     int offset = position;
     while (true) {
      char ch = work[offset];
      int key;
      switch (position % 5) {
       case 0:
        key = 85;
        break;
       case 1:
        key = 3;
        break;
       case 2:
        key = 14;
        break;
       case 3:
        key = 1;
        break;
       default:
        key = 31;
        break;
      }
      work[offset] = (char) (ch ^ key);
      position++;
      if (remaining != 0) {
       break;
      }
      work = buffer;
      offset = remaining;
     }
     mode = 1;
     continue;
    }
    if (remaining <= position) {
     String value = new String(buffer).intern();
     switch (currentStage) {
      case 0:
       target[index] = value;
       target = decoded;
       index = 2;
       encoded = "";
       stage = 1;
       continue outer;
      case 1:
       target[index] = value;
       target = decoded;
       index = 3;
       encoded = "";
       stage = 2;
       continue outer;
      case 2:
       target[index] = value;
       target = decoded;
       index = 4;
       encoded = "";
       stage = 3;
       continue outer;
      case 3:
       target[index] = value;
       target = decoded;
       index = 5;
       encoded = "";
       stage = 4;
       continue outer;
      case 4:
       target[index] = value;
       target = decoded;
       index = 6;
       encoded = "";
       stage = 5;
       continue outer;
      case 5:
       target[index] = value;
       target = decoded;
       index = 7;
       encoded = "";
       stage = 6;
       continue outer;
      case 6:
       target[index] = value;
       target = decoded;
       index = 8;
       encoded = "";
       stage = 7;
       continue outer;
      case 7:
       target[index] = value;
       target = decoded;
       index = 9;
       encoded = "";
       stage = 8;
       continue outer;
      case 8:
       target[index] = value;
       target = decoded;
       index = 10;
       encoded = "";
       stage = 9;
       continue outer;
      case 9:
       target[index] = value;
       target = decoded;
       index = 11;
       encoded = "";
       stage = 10;
       continue outer;
      case 10:
       target[index] = value;
       strings = decoded;
       break outer;
      default:
       target[index] = value;
       target = decoded;
       index = 1;
       encoded = "";
       stage = 0;
       continue outer;
     }
    }
    mode = 0;
   }
  }
 }

 public static FileSystemFontAggregator makeOSDependentAggregator() {
  String[] paths = null;
  switch(OperatingSystem.getOS()) {
   case LINUX:
    paths = linuxFontDirectories();
    break;
   case MACINTOSH:
   case MACOSX:
    paths = macFontDirectories();
    break;
   case WINDOWS:
    paths = windowsFontDirectories();
  }

  // Any operating system not listed in the switch leaves paths null, so no aggregator is created.
  if(paths == null) { return null; } else { return new FileSystemFontAggregator(paths); }
 }

 private static String[] windowsFontDirectories() {
  // Joins an environment variable's value and a suffix into one directory path. If that path does
  // not exist, addDirectories drops it.
  return new String[]{System.getenv(strings[5]) + strings[4]};
 }

 private static String[] macFontDirectories() {
  File[] libraryDirectories = new File[]{new File(strings[6]), new File(strings[9]), new File(strings[7]), new File(strings[8]), new File(strings[10]),
    new File(strings[11])};
  ArrayList<String> allLibDirsList = new ArrayList<>();

  for(File topLevelLibraryDirectory : libraryDirectories) {
   File[] parentDirs = topLevelLibraryDirectory.listFiles();
   // Each top-level directory is listed even if it does not exist; addDirectories filters such
   // paths out later.
   allLibDirsList.add(topLevelLibraryDirectory.getAbsolutePath());
   // listFiles() yields null for a directory that does not exist
   if(parentDirs == null) { continue; }

   for(File potentialLibraryDirectory : parentDirs) {
    // Only one level of subdirectories is added; deeper folders are not searched.
    if(potentialLibraryDirectory.isDirectory()) { allLibDirsList.add(potentialLibraryDirectory.getAbsolutePath()); }
   }
  }

  String[] result = new String[allLibDirsList.size()];
  allLibDirsList.toArray(result);
  return result;
 }

 private static String[] linuxFontDirectories() {
  return new String[]{strings[1], strings[0], strings[2], strings[3]};
 }

 public FileSystemFontAggregator(String... initialDirectories) {
  this.fontInfoProvider = new TTFontInfoProvider();
  this.fontCache = new HashMap<>();
  this.addDirectories(initialDirectories);
 }

 public void addDirectories(String... directories) {
  for(String directory : directories) {
   // Adding a path that is already present, null or not an existing directory does nothing,
   // although the font list is still rebuilt.
   if(directory != null && !this.directoryPaths.contains(directory) && this.isExistingDirectory(directory)) { this.directoryPaths.add(directory); }
  }

  this.refreshFonts();
 }

 public void removeDirectory(String path) {
  this.directoryPaths.remove(path);
  // Cache entries are evicted only when their parent's absolute path equals this string exactly,
  // so a relative or differently spelled path leaves them cached.
  this.removeFontsFrom(path);
  this.refreshFonts();
 }

 public Iterable<String> directories() { return this.directoryPaths; }

 public Iterable<FontInfo> fonts() { return this.fontList; }

 public FontInfoProvider getFontInfoProvider() { return this.fontInfoProvider; }

 private void removeFontsFrom(String path) {
  Iterator<String> keys = this.fontCache.keySet().iterator();

  while(keys.hasNext()) {
   String key = keys.next();
   if(isFileInDirectory(path, key)) { keys.remove(); }
  }

 }

 private static boolean isFileInDirectory(String path, String key) {
  File file = new File(key);
  // Compares against the file's immediate parent only, so files in subfolders of path are not
  // matched.
  return file.getParentFile().getAbsolutePath().equals(path);
 }

 private void refreshFonts() {
  ArrayList<FontInfo> info = new ArrayList<>();

  for(String path : this.directoryPaths) {
   if(!this.isExistingDirectory(path)) { continue; }

   List<FontInfo> electedFonts = this.loadFontsFrom(path);
   if(electedFonts != null) {
    for(FontInfo font : electedFonts) {
     // Duplicates are detected with FontInfo equality, so the same font found in two directories
     // appears once, at the place it was first found.
     if(!info.contains(font)) { info.add(font); }
    }
   }
  }

  this.fontList = info;
 }

 private List<FontInfo> loadFontsFrom(String path) {
  ArrayList<FontInfo> fonts = new ArrayList<>();

  File[] files = (new File(path)).listFiles();
  // A directory that cannot be listed contributes nothing; refreshFonts skips a null result.
  if(files == null) { return null; }
  for(File file : files) {
   if(file.isFile()) {
    String fontPath = file.getAbsolutePath();
    FontInfo info = this.fontCache.get(fontPath);
    // A cache miss asks the provider to read the file. A null result means the file is not treated
    // as a font.
    if(info == null) { info = this.fontInfoProvider.getInfo(fontPath); }

    if(info != null) {
     fonts.add(info);
     if(!this.fontCache.containsKey(fontPath)) { this.fontCache.put(fontPath, info); }
    }
   }
  }

  return fonts;
 }

 private boolean isExistingDirectory(String path) {
  File file = new File(path);
  return file.exists() && file.isDirectory();
 }
}
