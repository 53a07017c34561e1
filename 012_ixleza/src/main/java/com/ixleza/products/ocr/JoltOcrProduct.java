/*
 * Gates one product's features on a license. Every public method resolves a lazily created shared
 * identity and hands it to LicenseValidator or ProductMetadata. Most calls first ask
 * SignatureChecker whether the validator or metadata class is signed, unless LicenseValidator
 * reports that check bypassed. On failure they throw with a message taken from the decoded table,
 * except isLicensed, which returns false. The static initializer must fill the table and create
 * the lock before any method runs.
 */
package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

import java.util.Date;

public final class JoltOcrProduct {
  /** The string table, decoded at class load with a cycling XOR key. */
  private static final String[] strings;
  static {
    String[] table = new String[5];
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
        // The key byte is chosen by character position modulo 5, so positions 0, 5 and 10 share
        // one key byte and the cycle repeats.
        switch (csi % 5) {
          case 0: cs[csi] ^= 10; break;
          case 1: cs[csi] ^= 25; break;
          case 2: cs[csi] ^= 24; break;
          case 3: cs[csi] ^= 113; break;
          default: cs[csi] ^= 8; break;
        }
        csi++;
      } while (csi < cs.length);
      String s = new String(cs).intern();
      // i drives the fill order. It starts at -1, so the default branch fills slot 0. Cases 0 to 3
      // then fill slots 1 to 4, each advancing id and i by one, and case 3 ends the loop.
      switch (current) {
        case 0: {
          target[id] = s;
          id = 2;
          i = 1;
          break;
        }
        case 1: {
          target[id] = s;
          id = 3;
          i = 2;
          break;
        }
        case 2: {
          target[id] = s;
          id = 4;
          i = 3;
          break;
        }
        case 3: {
          target[id] = s;
          // Last string set.
          break decode;
        }
        default: {
          target[id] = s;
          id = 1;
          i = 0;
          break;
        }
      }
      target = table;
      tmp = "";
    }
    strings = table;
    // lock is assigned here rather than at its declaration. The later field declaration has no
    // initializer, so this value stands and getIdentity can synchronize from the first call.
    lock = new Object();
  }

  private JoltOcrProduct() {}

  private static Object lock;
  private static JoltOcrIdentity identity;

  public static Identity getIdentity() {
    synchronized (lock) {
      // Creating the identity inside the lock gives one instance per loaded class, even when
      // threads race on the first call.
      if (identity == null) {
        identity = new JoltOcrIdentity();
      }
      return identity;
    }
  }

  public static void checkLicense() {
    Identity product = getIdentity();

    try {
      // The signature check runs only when the validator reports no bypass. Each method uses its
      // own table entry as the failure message; this one uses slot 1.
      if (!LicenseValidator.byPassJarSignCheck()) {
        if (!SignatureChecker.isAtalaSigned(LicenseValidator.class)) {
          throw new IxlezaLicenseException(strings[1]);
        }
      }
      LicenseValidator.throwIfNotLicensed(product);
    } catch (IxlezaLicenseException e) {
      throw e;
    }
  }

  public static boolean containsFlag(String flag) {
    Identity product = getIdentity();

    try {
      if (!LicenseValidator.byPassJarSignCheck()) {
        if (!SignatureChecker.isAtalaSigned(LicenseValidator.class)) {
          throw new IxlezaLicenseException(strings[2]);
        }
      }
      return LicenseValidator.containsFlag(product, flag);
    } catch (IxlezaLicenseException e) {
      throw e;
    }
  }

  public static String getFlag(String flag) {
    Identity product = getIdentity();

    try {
      if (!LicenseValidator.byPassJarSignCheck()) {
        if (!SignatureChecker.isAtalaSigned(LicenseValidator.class)) {
          throw new IxlezaLicenseException(strings[3]);
        }
      }
      return LicenseValidator.getFlagValue(product, flag);
    } catch (IxlezaLicenseException e) {
      throw e;
    }
  }

  public static boolean isLicensed() {
    Identity product = getIdentity();

    try {
      if (!LicenseValidator.byPassJarSignCheck()) {
        if (!SignatureChecker.isAtalaSigned(LicenseValidator.class)) {
          // Unlike the other checks, a signature failure yields false rather than an exception, so
          // callers can probe without catching.
          return false;
        }
      }
      return LicenseValidator.isLicensed(product);
    } catch (IxlezaLicenseException e) {
      throw e;
    }
  }

  /** Product metadata. Internal use only. */
  @AtalaInternal
  public static void setMetadata(ProductToken token, String key, String value) {
    // Holding lock while getIdentity takes it again works because Java monitors are reentrant for
    // the same thread. The lock also serializes metadata writes and reads.
    synchronized (lock) {
      Identity product = getIdentity();

      try {
        if (!LicenseValidator.byPassJarSignCheck()) {
          // Here the checked class is ProductMetadata, and failure throws a plain
          // RuntimeException, which the IxlezaLicenseException catch below does not intercept.
          if (!SignatureChecker.isAtalaSigned(ProductMetadata.class)) {
            throw new RuntimeException(strings[0]);
          }
        }
        ProductMetadata.setData(token, product, key, value);
      } catch (IxlezaLicenseException e) {
        throw e;
      }
    }
  }

  /** Product metadata. Internal use only. */
  @AtalaInternal
  public static String getMetadata(ProductToken token, String key) {
    synchronized (lock) {
      Identity product = getIdentity();

      try {
        if (!LicenseValidator.byPassJarSignCheck()) {
          if (!SignatureChecker.isAtalaSigned(ProductMetadata.class)) {
            throw new RuntimeException(strings[4]);
          }
        }
        return ProductMetadata.getData(token, product, key);
      } catch (IxlezaLicenseException e) {
        throw e;
      }
    }
  }

  public static Date getExpirationDate() {
    // Expiration and evaluation queries skip the signature check and delegate directly with the
    // shared identity.
    return LicenseValidator.getExpirationDate(getIdentity());
  }

  public static boolean getIsEvaluation() {
    return LicenseValidator.getIsEvaluation(getIdentity());
  }
}
