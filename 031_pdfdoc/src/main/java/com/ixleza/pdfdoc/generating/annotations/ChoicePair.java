package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.products.AtalaInternal;

/**
 * Pairing of display and export names for any item that can have two names, such as a list box
 * choice field or a checkbox field.
 */ 
public class ChoicePair {
  /**
   * The displayed name of the item, what should be seen to the user.
   */
  public final String getDisplayName() {
    return readDisplayName();
  }
  
  public final void setDisplayName(String value) {
    if(value == null) throw new IllegalArgumentException(nullNameMessage);
    String verifiedValue = value;
    writeDisplayName(verifiedValue);
  }
  
  private String displayName;
  
  private String readDisplayName() {
    return displayName;
  }
  
  private void writeDisplayName(String value) {
    displayName = value;
  }
  
  /**
   * The export name of the item, what should be used for actions triggered by this item 
   * being selected, or by this field when used in submission with web-based interactions.
   * 
   * <p>May be null.</p>
   */
  public final String getExportName() {
    return readExportName();
  }
  
  /**
   * Set the export name for this item.  It should be null if there is no distinct export name.
   */
  public final void setExportName(String value) {
    String verifiedValue = value;
    writeExportName(verifiedValue);
  }
  
  private String exportName;
  
  private String readExportName() {
    return exportName;
  }
  
  private void writeExportName(String value) {
    exportName = value;
  }
  
  /**
   * Create a new choice pair with a display name and a distinct export name.
   * 
   * @param displayName The name shown to the user.
   * @param exportName The name for exports or actions.
   */
  public ChoicePair(String displayName, String exportName) {
    super();
    this.setDisplayName(displayName);
    this.setExportName(exportName);
  }
  
  /**
   * Create a new choice pair with only a display name.
   * 
   * @param name The displayed name, and used when referring to or exporting this choice. 
   */
  public ChoicePair(String name) {
    this(name, null);
  }
  
  @AtalaInternal
  public Object toPdfRepresentation() {
    if(getExportName() != null)
      return new String[] { getExportName() , getDisplayName() };
    return getDisplayName();
  }
  private static final String nullNameMessage;
  static {
    String tempString = decode("");
    nullNameMessage = tempString;
  }
  
  // Reverses the XOR scrambling applied to the stored string.
  private static String decode(String scrambled) {
    char[] chars = scrambled.toCharArray();
    for(int i = 0; i < chars.length; i++) {
      int key;
      switch(i % 5) {
        case 0: key = 71; break;
        case 1: key = 110; break;
        case 2: key = 117; break;
        case 3: key = 59; break;
        default: key = 41; break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
}
