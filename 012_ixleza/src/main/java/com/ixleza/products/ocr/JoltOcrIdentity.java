package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

public class JoltOcrIdentity extends Identity {
  /** The string table, decoded at class load with a cycling XOR key. */
  private static final String[] strings;
  static {
    String[] table = new String[2];
    String[] target = table;
    int id = 0;
    String tmp = "";
    int i = -1;
    decode:
    for (;;) {
      int current = i;
      char[] cs = tmp.toCharArray();
      int csi = 0;
      // The first char is always touched, the rest while any remain.
      do {
        switch (csi % 5) {
          case 0: cs[csi] ^= 65; break;
          case 1: cs[csi] ^= 117; break;
          case 2: cs[csi] ^= 112; break;
          case 3: cs[csi] ^= 80; break;
          default: cs[csi] ^= 48; break;
        }
        csi++;
      } while (csi < cs.length);
      String s = new String(cs).intern();
      switch (current) {
        case 0: {
          target[id] = s;
          // Last string set.
          break decode;
        }
        default: target[id] = s;
      }
      target = table;
      id = 1;
      tmp = "";
      i = 0;
    }
    strings = table;
  }

  JoltOcrIdentity() {
    super(strings[1], strings[0], new int[] {});
  }
}
