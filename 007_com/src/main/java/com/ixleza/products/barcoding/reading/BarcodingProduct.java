/*
 * Gives the barcode-reading module one shared identity and sends license and metadata queries for
 * it to LicenseValidator and ProductMetadata. Unless LicenseValidator.byPassJarSignCheck returns
 * true, each query method first requires the delegated class to pass the SignatureChecker check.
 * The identity is created lazily under a static lock. The metadata methods hold that lock for
 * their whole call, so metadata reads and writes run one at a time.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

public final class BarcodingProduct {
	private BarcodingProduct() {
	}

	private static BarcodingIdentity identity;

	/**
	 * Creating the identity inside the lock means that concurrent first callers all receive the
	 * same instance.
	 */
	public static Identity getIdentity() {
		synchronized (lock) {
			if (identity == null) {
				identity = new BarcodingIdentity();
			}
			return identity;
		}
	}

	/**
	 * Reports failure by throwing. If the validator class fails the signature check, it throws
	 * IxlezaLicenseException with messages[1]; otherwise it throws whatever throwIfNotLicensed
	 * raises for this identity.
	 */
	public static void checkLicense() {
		Identity ident = BarcodingProduct.getIdentity();
		try {
			if (!com.ixleza.licensing.LicenseValidator.byPassJarSignCheck())
				if (!com.ixleza.utils.SignatureChecker
						.isAtalaSigned(com.ixleza.licensing.LicenseValidator.class))
					throw new IxlezaLicenseException(messages[1]);
			LicenseValidator.throwIfNotLicensed(ident);
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}
	}

	/**
	 * Uses the same signature gate as checkLicense, but with messages[0]. If the gate passes, it
	 * returns whether this identity's license carries the given flag.
	 */
	public static boolean containsFlag(String flag) {
		Identity ident = BarcodingProduct.getIdentity();
		try {
			if (!com.ixleza.licensing.LicenseValidator.byPassJarSignCheck())
				if (!com.ixleza.utils.SignatureChecker
						.isAtalaSigned(com.ixleza.licensing.LicenseValidator.class))
					throw new IxlezaLicenseException(messages[0]);
			return LicenseValidator.containsFlag(ident, flag);
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}

	}

	/**
	 * Unlike checkLicense, a failed signature check here returns false instead of throwing. An
	 * IxlezaLicenseException raised by LicenseValidator still propagates to the caller.
	 */
	public static boolean isLicensed() {
		Identity ident = BarcodingProduct.getIdentity();
		try {
			if (!com.ixleza.licensing.LicenseValidator.byPassJarSignCheck())
				if (!com.ixleza.utils.SignatureChecker
						.isAtalaSigned(com.ixleza.licensing.LicenseValidator.class))
					return false;
			return LicenseValidator.isLicensed(ident);
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}

	}

	@AtalaInternal
	public static void setMetadata(final ProductToken token, final String key,
			final String value) {
		try {
			// getIdentity takes the same lock again, which is allowed because Java monitors are
			// reentrant.
			synchronized (lock) {
				Identity ident = BarcodingProduct.getIdentity();
				// Here the signature check applies to ProductMetadata. If it fails, a plain
				// RuntimeException with messages[2] is thrown instead of a license exception.
				if (com.ixleza.licensing.LicenseValidator
						.byPassJarSignCheck()
						|| com.ixleza.utils.SignatureChecker
								.isAtalaSigned(com.ixleza.products.ProductMetadata.class))
					ProductMetadata.setData(token, ident, key, value);

				else
					throw new RuntimeException(messages[2]);
			}
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}
	}

	@AtalaInternal
	public static String getMetadata(final ProductToken token, final String key) {
		try {
			synchronized (lock) {
				Identity ident = BarcodingProduct.getIdentity();
				// Uses the same gate as setMetadata, but fails with messages[3].
				if (com.ixleza.licensing.LicenseValidator
						.byPassJarSignCheck()
						|| com.ixleza.utils.SignatureChecker
								.isAtalaSigned(com.ixleza.products.ProductMetadata.class))
					return ProductMetadata.getData(token, ident, key);

				else
					throw new RuntimeException(messages[3]);
			}
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}
	}

	/**
	 * Indexed by caller: 0 is containsFlag, 1 is checkLicense, 2 is setMetadata and 3 is
	 * getMetadata.
	 */
	private static final String[] messages = {
			decode(""),
			decode(""),
			decode(""),
			decode("")
	};

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 66;
				break;
			case 3:
				key = 103;
				break;
			default:
				key = 5;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Static initialization finishes before any static method runs, so lock is already set when
	 * getIdentity first uses it.
	 */
	private static Object lock = new Object();
}
