/*
 * Static entry point for this product's licensing and metadata. getIdentity lazily creates one
 * shared WebCaptureIdentity under a lock, and the other methods pass it to LicenseValidator or
 * ProductMetadata. Unless LicenseValidator reports a bypass, each call except isVrsLicensed first
 * requires a class to pass JarSignatureChecker.isAtalaSigned.
 */
package com.ixleza.products.webcapture;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.JarSignatureChecker;

public final class WebCaptureProduct {
   private static WebCaptureIdentity identity = null;
   private static Object lock;
   private static final String[] strings;

   private WebCaptureProduct() {
   }

   /**
    * The null check and creation share one monitor, so concurrent first calls get the same
    * instance; the metadata methods already hold this monitor when calling here, which Java's
    * reentrant locking allows.
    */
   public static Identity getIdentity() {
      synchronized(lock) {
         if (identity == null) {
            identity = new WebCaptureIdentity();
         }

         return identity;
      }
   }

   /**
    * Throws IxlezaLicenseException when LicenseValidator fails the signature check; otherwise
    * LicenseValidator decides and throws.
    */
   public static void checkLicense() {
      Identity identity = getIdentity();
      if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class)) {
         throw new IxlezaLicenseException(strings[2]);
      }

      LicenseValidator.throwIfNotLicensed(identity);
   }

   /**
    * Same checks as checkLicense, but failure is reported as false instead of an exception.
    */
   public static boolean isLicensed() {
      Identity identity = getIdentity();
      if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class)) {
         return false;
      }

      return LicenseValidator.isLicensed(identity);
   }

   /**
    * Checks only for a flag on the identity, with no signature check.
    */
   public static boolean isVrsLicensed() {
      return LicenseValidator.containsFlag(getIdentity(), strings[1]);
   }

   @AtalaInternal
   public static void setMetadata(ProductToken securityToken, String key, String value) {
      synchronized(lock) {
         Identity identity = getIdentity();
         // Here the class checked is ProductMetadata, the one that stores the data.
         if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(ProductMetadata.class)) {
            throw new RuntimeException(strings[3]);
         }

         ProductMetadata.setData(securityToken, identity, key, value);
      }
   }

   @AtalaInternal
   public static String getMetadata(ProductToken securityToken, String key) {
      synchronized(lock) {
         Identity identity = getIdentity();
         if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(ProductMetadata.class)) {
            throw new RuntimeException(strings[0]);
         }

         return ProductMetadata.getData(securityToken, identity, key);
      }
   }

   // Restores an obfuscated string constant by XOR-ing it with a repeating five-character key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 47;
               break;
            case 1:
               key = 51;
               break;
            case 2:
               key = 126;
               break;
            case 3:
               key = 34;
               break;
            default:
               key = 64;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   static {
      strings = new String[]{decode(""), decode(""), decode(""), decode("")};
      // Assigned during class initialization, which finishes before any static method runs, so
      // synchronized never sees null.
      lock = new Object();
   }
}
