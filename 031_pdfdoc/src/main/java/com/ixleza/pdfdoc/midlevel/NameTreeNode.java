/*
 * Wraps a dictionary as a node of a name tree: the constructor checks its three optional array
 * entries, and the classification methods then sort the node by which of them are present. The
 * constructor reads each entry under a key taken from strings, rejects any entry with the wrong
 * type or shape by throwing PdfException, and stores the accepted arrays through the setters. The
 * classification methods only test those three fields for null. The strings table is filled once
 * by the static initializer, before any constructor can run.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class NameTreeNode {
  PdfArray kids;
  PdfArray names;
  PdfArray limits;
  
  /**
   * Entries are checked in the order kids, names, limits, and the first failure ends construction.
   * An absent entry leaves its field null.
   */
  public NameTreeNode(PdfObject nt) {
    if (!(nt instanceof PdfDictionary)) {
      // A null argument puts strings[0] in the message where a class name would go.
      throw new PdfException(strings[2] + (nt == null ? strings[0] : nt.getClass().getName()));
    }
    PdfDictionary dict = (PdfDictionary)nt;
    PdfObject temp = dict.get(strings[10]);
    if (temp != null) {
      if (temp.getType() != ObjectType.ARRAY) {
        throw new PdfException(strings[4] + temp.getClass().getName());
      }
      setKids((PdfArray)temp);
      // Only the element type is checked: each kid must be OBJECT_DEF, and an empty array passes.
      for (int i = 0; i < getKids().length(); i++) {
        temp = getKids().get(i);
        if (temp.getType() != ObjectType.OBJECT_DEF) {
          throw new PdfException(strings[6] + temp.getClass().getName());
        }
      }
    }
    temp = dict.get(strings[11]);
    if (temp != null) {
      if (temp.getType() != ObjectType.ARRAY) {
        throw new PdfException(strings[8] + temp.getClass().getName());
      }
      setNames((PdfArray)temp);
      // Entries come in key/value pairs, so an odd length such as 5 is rejected. A length of 4
      // passes, and the loop below checks only indices 0 and 2; values at odd indices are never
      // type-checked.
      if (getNames().length() % 2 == 1) {
        throw new PdfException(strings[1]);
      }
      for (int i = 0; i < getNames().length(); i+=2) {
        temp = getNames().get(i);
        if (temp.getType() != ObjectType.STRING && 
            temp.getType() != ObjectType.BINARY_DATA) {
          throw new PdfException(strings[7]);
        }
      }
    }
    temp = dict.get(strings[12]);
    if (temp != null) {
      if (temp.getType() != ObjectType.ARRAY) {
        throw new PdfException(strings[9] + temp.getClass().getName());
      }
      setLimits((PdfArray)temp);
      // Limits must hold exactly two elements, and each must be a string or binary data.
      if (getLimits().length() != 2) {
        throw new PdfException(strings[5]);
      }
      for (int i = 0; i < getLimits().length(); i++) {
        temp = getLimits().get(i);
        if (temp.getType() != ObjectType.STRING &&
            temp.getType() != ObjectType.BINARY_DATA) {
          throw new PdfException(strings[3]);
        }
      }
    }
  }
  
  /**
   * True only when exactly one of kids or names is present and limits is absent. A node holding
   * both kids and names, or none of the three, counts as none of root, intermediate or leaf.
   */
  public boolean getIsRootNode() {
    if ((getKids() != null && getNames() == null && getLimits() == null) ||
        (getKids() == null && getNames() != null && getLimits() == null)) {
      return true;
    }
    return false;
  }
  public boolean getIsIntermediateNode() {
    if (getKids() == null || getNames() != null || getLimits() == null) {
      return false;
    }
    return true;
  }
  public boolean getIsLeafNode() {
    if (getKids() != null || getNames() == null || getLimits() == null) {
      return false;
    }
    return true;
  }
  
  public final PdfArray getKids() {
    return kids;
  }
  public final void setKids(PdfArray value) {
    kids = value;
  }
  
  public final PdfArray getNames() {
    return names;
  }
  public final void setNames(PdfArray value) {
    names = value;
  }
  
  public final PdfArray getLimits() {
    return limits;
  }
  public final void setLimits(PdfArray value) {
    limits = value;
  }
  
  private static final String[] strings;
  
  static {
    // Encoded strings, each character XORed with a 5-value rotating mask
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      char[] cs = encoded[i].toCharArray();
      for (int j = 0; j < cs.length; j++) {
        int mask;
        // The mask repeats every five characters, so the character at index 7 takes case 7 % 5 =
        // 2.
        switch (j % 5) {
          case 0:
            mask = 32;
            break;
          case 1:
            mask = 121;
            break;
          case 2:
            mask = 122;
            break;
          case 3:
            mask = 19;
            break;
          default:
            mask = 26;
            break;
        }
        cs[j] = (char) (cs[j] ^ mask);
      }
      // Interning lets equal decoded text share one String instance.
      decoded[i] = new String(cs).intern();
    }
    strings = decoded;
  }
}
