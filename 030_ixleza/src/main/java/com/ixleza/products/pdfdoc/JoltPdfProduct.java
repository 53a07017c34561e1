package com.ixleza.products.pdfdoc;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

public final class JoltPdfProduct {

	private static final String[] MESSAGES = new String[] { decode(""), decode(""), decode(""), decode("") };

	private static JoltPdfIdentity cachedIdentity;

	private static Object lock = new Object();
	
	private JoltPdfProduct() {
		// private constructor blocks creation
	}

	public static Identity getIdentity() {
		synchronized (lock) {
			if (cachedIdentity == null) {
				cachedIdentity = new JoltPdfIdentity();
			}
			return cachedIdentity;
		}
	}

	/**
	 * Checks the license for this product. If the product doesn't have a
	 * license that permits access this method will throw an
	 * IxlezaLicenseException.
	 */
	public static void checkLicense() {
		Identity idn = getIdentity();
		if (LicenseValidator.byPassJarSignCheck() || SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
			LicenseValidator.throwIfNotLicensed(idn);
		} 		else {
			throw new IxlezaLicenseException(MESSAGES[1]);
		}
	}

	/**
	 * Checks the product license for a flag. If no license was found or if the
	 * flag doesn't exist, this method returns false.
	 * 
	 * @param flag
	 *            the name of the flag to look for
	 * 
	 * @return Returns true if a flag matching the name was found
	 */
	public static boolean containsFlag(String flag) {
		Identity idn = getIdentity();
		if (LicenseValidator.byPassJarSignCheck() || SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
			return LicenseValidator.containsFlag(idn, flag);
		} 		else {
			throw new IxlezaLicenseException(MESSAGES[3]);
		}
	}

	/**
	 * Determines if this product is currently licensed.
	 * 
	 * @return true if the product is licensed for basic use.
	 */
	public static boolean isLicensed() {
		Identity idn = getIdentity();
		if (LicenseValidator.byPassJarSignCheck() || SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
			return LicenseValidator.isLicensed(idn);
		}
		return false;
	}

	@AtalaInternal
	public static void setMetadata(ProductToken tok, String name, String value) {
		synchronized (lock) {
			Identity idn = getIdentity();
			if (LicenseValidator.byPassJarSignCheck() || SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
				ProductMetadata.setData(tok, idn, name, value);
			} else {
				throw new RuntimeException(MESSAGES[0]);
			}
		}

	}

	@AtalaInternal
	public static String getMetadata(ProductToken tok, String name) {
		synchronized (lock) {
			Identity idn = getIdentity();
			if (LicenseValidator.byPassJarSignCheck() || SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
				return ProductMetadata.getData(tok, idn, name);
			} else {
				throw new RuntimeException(MESSAGES[2]);
			}
		}
	}

	// XOR-decodes an embedded string with a key that repeats every five characters.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 34;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 29;
				break;
			case 3:
				key = 89;
				break;
			default:
				key = 45;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
