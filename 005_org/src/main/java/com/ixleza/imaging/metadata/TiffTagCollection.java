/*
 * Holds TiffTag objects in list order and adds lookups by numeric tag ID. lookupTag scans from the
 * start and returns the first tag whose ID matches, or null when none does. remove and contains go
 * through that lookup, so they act on the stored tag that shares the argument's ID rather than on
 * the argument object itself. A license check runs once when the class loads and again on each
 * constructor call.
 */
package com.ixleza.imaging.metadata;

import com.ixleza.products.imaging.ImagingProduct;

import java.util.ArrayList;

/**
 * List of TiffTag objects.
 */
public class TiffTagCollection extends ArrayList<TiffTag> {

  private static final long serialVersionUID = 1L;
  private static final String[] messages = {
    decode(""), decode("")
  };
  private static int[] tagIds = { 
        274, 256, 257,  258, 259,  262, 296, 282, 283, 334,//Top ten;
        269,  //docname
        270,  //imagedesc
        271,  //maker
        272,  //model
        285,  //pagename;
        305,  //software
        306,  //datetime
        315,  //artist
        316,  //hostcomputer
        333,  //inknames
        337,  //targetprinter
        322,  //tilewidth
        323,  //tilelength
        332,  //inkset
  };
  
  static {
    ImagingProduct.checkLicense();
  }
  
  public TiffTagCollection() { 
    super();
    ImagingProduct.checkLicense();  
  }
  
  // Restores a stored message by XOR-ing each character with a rotating mask.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 84;
          break;
        case 1:
          mask = 95;
          break;
        case 2:
          mask = 56;
          break;
        case 3:
          mask = 124;
          break;
        default:
          mask = 102;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  @Override
  public final TiffTag get(int index) {
    return super.get(index);
  }
  
  @Override
  public final boolean add(TiffTag tag) {
    return super.add(tag);
  }
  
  @Override
  public final void add(int index, TiffTag tag) {
    super.add(index, tag);
  }
  
  public final void remove(TiffTag tag) {
    if (tag == null) throw new IllegalArgumentException(messages[1]);
    // When no stored tag has this ID, lookupTag yields null and nothing is removed; for example, a
    // tag with ID 306 removes the first stored tag with ID 306, even if that is a different
    // object.
    super.remove(lookupTag(tag.getID()));
  }
  
  public final int indexOf(TiffTag tag) {
    return super.indexOf(tag);
  }
  
  public final boolean contains(TiffTag tag) {
    if (tag == null) throw new IllegalArgumentException(messages[0]);
    // True exactly when some stored tag has the same ID, since any tag found by lookupTag is
    // already in the list.
    return super.contains(lookupTag(tag.getID()));
  }
  
  public final TiffTag lookupTag(int tagID) {
    for (int i = 0; i < super.size(); i++) {
      TiffTag tag = super.get(i);
      if (tag.getID() == tagID) {
        return tag;
      }
    }
    return null;
  }
  
  public final TiffTag lookupTag(TiffTagID TiffTag) {
    for (int i = 0; i < super.size(); i++) {
      TiffTag tag = super.get(i);
      // Matches by the intValue of the given ID, so the result is the same as lookupTag(int) for
      // that number.
      if (tag.getID() == TiffTag.intValue()) {
        return tag;
      }
    }
    return null;
  }
}
