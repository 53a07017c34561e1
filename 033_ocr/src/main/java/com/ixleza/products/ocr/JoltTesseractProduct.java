/*
 * Gates this product's features behind license checks on one shared, lazily created identity. Each
 * public method gets the identity first. Unless LicenseValidator reports the jar-signing bypass,
 * it then verifies the signature of LicenseValidator or ProductMetadata through SignatureVerifier
 * before delegating to that class. On a failed signature check, isLicensed returns false and the
 * other methods throw.
 */
package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

public final class JoltTesseractProduct {

	/**
	 * Built on the first getIdentity call and reused afterwards; reads and writes happen only
	 * while holding lock.
	 */
	private static JoltTesseractIdentity identity;
	private static Object lock;
	private static final String[] strings;
	static {
		strings = new String[] { decode(""), decode(""), decode(""), decode("") };
		lock = new Object();
	}

	/**
	 * Reverses the XOR encoding applied to the stored string literals.
	 */
	private static String decode(String word) {
		// The key repeats every five characters, so character 7 is XORed with keys[7 % 5], which
		// is keys[2].
		int[] keys = { 108, 28, 107, 126, 18 };
		char[] chars = word.toCharArray();
		int length = chars.length;
		for (int keyIndex = 0; keyIndex < length; keyIndex++) {
			chars[keyIndex] ^= keys[keyIndex % keys.length];
		}
		return new String(chars).intern();
	}

	private JoltTesseractProduct() {
	}

	public static Identity getIdentity() {
		// Concurrent first calls therefore build only one identity. Java monitors are reentrant,
		// so the metadata methods, which already hold lock, can call this without deadlocking.
		synchronized (lock) {
			if (identity == null) {
				identity = new JoltTesseractIdentity();
			}
			return identity;
		}
	}

	public static boolean containsFlag(String flag) {
		Identity _i = getIdentity();

		if (!LicenseValidator.byPassJarSignCheck()) {
			boolean atalaSigned;
			atalaSigned = SignatureVerifier.isAtalaSigned(LicenseValidator.class);

			// A failed signature check throws here, while isLicensed reports the same condition as
			// false.
			if (!atalaSigned) {
				throw new IxlezaLicenseException(strings[0]);
			}
		}
		return LicenseValidator.containsFlag(_i, flag);
	}

	public static boolean isLicensed() {
		Identity _i = getIdentity();

		if (!LicenseValidator.byPassJarSignCheck()) {
			boolean atalaSigned;
			atalaSigned = SignatureVerifier.isAtalaSigned(LicenseValidator.class);

			if (!atalaSigned) {
				return false;
			}
		}
		return LicenseValidator.isLicensed(_i);
	}

	public static void checkLicense() {
		Identity _i = getIdentity();

		if (!LicenseValidator.byPassJarSignCheck()) {
			boolean atalaSigned;
			atalaSigned = SignatureVerifier.isAtalaSigned(LicenseValidator.class);

			if (!atalaSigned) {
				throw new IxlezaLicenseException(strings[3]);
			}
		}
		LicenseValidator.throwIfNotLicensed(_i);
	}

	/**
	 * Stores a metadata value for this product. Internal use only.
	 * 
	 * @param token the product token
	 * @param key the metadata key
	 * @param value the metadata value
	 */
	@AtalaInternal
	public static void setMetadata(ProductToken token, String key, String value) {
		// Holding lock across the signature check and the store keeps setMetadata and getMetadata
		// calls from interleaving.
		synchronized (lock) {
			Identity _i = getIdentity();

			if (!LicenseValidator.byPassJarSignCheck()) {
				boolean atalaSigned;
				atalaSigned = SignatureVerifier.isAtalaSigned(ProductMetadata.class);

				if (!atalaSigned) {

					throw new RuntimeException(strings[1]);
				}
			}
			ProductMetadata.setData(token, _i, key, value);
		}
	}

	/**
	 * Reads a metadata value for this product. Internal use only.
	 * 
	 * @param token the product token
	 * @param key the metadata key
	 * @return the stored metadata value
	 */
	@AtalaInternal
	public static String getMetadata(ProductToken token, String key) {
		synchronized (lock) {
			Identity _i = getIdentity();

			if (!LicenseValidator.byPassJarSignCheck()) {
				boolean atalaSigned;
				atalaSigned = SignatureVerifier.isAtalaSigned(ProductMetadata.class);

				if (!atalaSigned) {

					// Fails with an unchecked RuntimeException rather than IxlezaLicenseException,
					// so callers catching only license errors will not catch it.
					throw new RuntimeException(strings[2]);
				}
			}
			return ProductMetadata.getData(token, _i, key);
		}
	}

}
