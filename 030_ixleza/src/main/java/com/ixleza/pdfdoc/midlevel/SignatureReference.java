/*
 * Represents a signature-reference dictionary, extending CryptFilter, that holds a transform
 * method and transform parameters. When the loader resolves the one key handled here,
 * getSuggestedType reads a name entry from the dictionary and maps it to one of three concrete
 * parameter classes, deferring to the superclass in every other case. Its keys and values come
 * from a static table that decode builds once, when the class loads.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class SignatureReference extends CryptFilter {

  private TransformMethod transformMethod;

  @Override
  protected Class<?> getSuggestedType(PdfDocument document, String key,
                      com.ixleza.internals.reflection.TypeDescriptor baseClass,
                      PdfObject object, PdfDictionary dict,
                      XrefEntry entry) {

    // Every key other than table entry 2 gets the superclass's type choice unchanged.
    if(!key.equals(LOOKUP_STRINGS[2])) {
      return super.getSuggestedType(document, key, baseClass, object, dict, entry);
    }
    // get the type that lets us resolve things
    PdfName type = dict.getAndDereference(PdfName.class, document, LOOKUP_STRINGS[4], entry);
    // A missing name entry leaves the choice to the superclass.
    if (type == null) {
      return super.getSuggestedType(document, key, baseClass, object, dict, entry);
    }
    // The name is compared with entries 1, 3 and 0 in that order, and the first match wins. A name
    // matching none of them reaches the superclass call at the end.
    if (LOOKUP_STRINGS[1].equals(type.getValue())) {
      return StandardTransformParams.class;
    }
    if (LOOKUP_STRINGS[3].equals(type.getValue())) {
      return ExtendedTransformParams.class;
    }
    if (LOOKUP_STRINGS[0].equals(type.getValue())) {
      return AlternateTransformParams.class;
    }

    return super.getSuggestedType(document, key, baseClass, object, dict, entry);
  }

  /**
   * Always SIG_REF.
   */
  @PdfPropertyOptions(flags = 8)
  public final ObjectKind getType() {
        return ObjectKind.SIG_REF;
  }

  @PdfPropertyOptions(flags = 8)
  public final TransformMethod getTransformMethod() {
    return this.transformMethod;
  }

  public final void setTransformMethod(TransformMethod value) {
    this.transformMethod = value;
  }

  private TransformParams transformParams;

  @PdfPropertyOptions(flags = 4)
  public final TransformParams getTransformParams() {
    return this.transformParams;
  }

  public final void setTransformParams(TransformParams value) {
    this.transformParams = value;
  }

  private static final String[] LOOKUP_STRINGS;

    static {
        // Entries 0, 1 and 3 are name values, entry 2 is the handled key, and entry 4 is the
        // dictionary entry that is read.
        String[] strings = new String[5];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        LOOKUP_STRINGS = strings;
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the character position. For example, index 7 gives 7 % 5 = 2, so
            // key 34 is used.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
