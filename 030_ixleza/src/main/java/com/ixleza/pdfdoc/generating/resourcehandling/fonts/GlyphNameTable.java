/*
 * Builds a two-way lookup between integer codes and glyph names from parallel arrays given once to
 * the constructor. The constructor fills codeToName with one name per code, so a later duplicate
 * code overwrites the earlier name, and fills nameToCodes with every code seen for a name, in
 * array order. After construction the three lookup methods only read these maps.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@AtalaInternal
public class GlyphNameTable
{
  HashMap<Integer, String> codeToName = new HashMap<Integer, String>();
  HashMap<String, ArrayList<Integer>> nameToCodes= new HashMap<String, ArrayList<Integer>>();
  private static final String placeholderName = decode("");
  public static final String kNotDefined = decode("");

  // Decodes a string constant stored in masked form.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 55; break;
        case 1: mask = 9; break;
        case 2: mask = 87; break;
        case 3: mask = 59; break;
        default: mask = 72; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  public GlyphNameTable (int[] codes, String[] names)
  {
    // Counts placeholder entries. Each one gets a suffix of 0, 1, 2 and so on, so that repeated
    // placeholders become distinct keys; the third placeholder gets suffix 2.
    int placeholderCounter = 0;
    // The loop runs over codes, so names must be at least as long as codes or an
    // ArrayIndexOutOfBoundsException is thrown.
    for (int i = 0; i < codes.length; i++)
    {
      String name = names[i];
      // This compares references, not contents, so only a name that is the same interned String
      // object as placeholderName gets a suffix.
      if (names[i] == placeholderName)
      {
        name += placeholderCounter;
        placeholderCounter += 1;
      }
      codeToName.put(codes[i], name);
      // A name seen for the first time gets a new list, so every later code with the same name is
      // appended to that list.
      if (!nameToCodes.containsKey(name))
        nameToCodes.put(name, new ArrayList<Integer>());
      nameToCodes.get(name).add(codes[i]);      
    }
  }
  /**
   * Returns the earliest code registered for the name, or -1 when the name is unknown.
   */
  public int fromString(String name)
  {
    ArrayList<Integer> v = nameToCodes.get(name);
    if (v != null)
      return v.get(0);
    return -1;
  }
  /**
   * Returns the table's own list, not a copy, or null for an unknown name; changing the returned
   * list changes the table.
   */
  public List<Integer> allFromString(String name)
  {
    return nameToCodes.get(name);
  }
  /**
   * Returns null when the code was never registered.
   */
  public String fromInt(int i)
  {
    return codeToName.get(i);
  }
  
}
