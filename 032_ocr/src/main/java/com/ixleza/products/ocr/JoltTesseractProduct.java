/*
 * Static gateway that ties this product's identity to LicenseValidator and ProductMetadata. Each
 * public method first obtains the lazily created shared identity. Unless
 * LicenseValidator.byPassJarSignCheck() is true, it then requires a.isAtalaSigned to accept the
 * validator or metadata class before delegating. The lock created in the static initializer guards
 * identity creation and both metadata calls.
 */
package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

public final class JoltTesseractProduct {
	/**
	 * Created on the first getIdentity call and reused afterwards; it is read and written only
	 * under lock.
	 */
	private static JoltTesseractIdentity identity;
	private static Object lock;
	private JoltTesseractProduct() {
	}
	
	public static Identity getIdentity() {
		synchronized (lock) {
			if (identity == null) {
				identity = new JoltTesseractIdentity();
			}			
			return identity;
		}
	}
	
	public static boolean containsFlag(String flag) {
		Identity ident = JoltTesseractProduct.getIdentity();
		// A false result from a.isAtalaSigned becomes an exception here, whereas isLicensed
		// returns false instead.
		if (!LicenseValidator.byPassJarSignCheck())
			if (!a.isAtalaSigned(LicenseValidator.class))
				throw new IxlezaLicenseException(strings[1]);
		return LicenseValidator.containsFlag(ident, flag);
	}
	
	public static boolean isLicensed() {
		Identity ident = JoltTesseractProduct.getIdentity();
		if (!LicenseValidator.byPassJarSignCheck())
			if (!a.isAtalaSigned(LicenseValidator.class))
				return false;
		return LicenseValidator.isLicensed(ident);
	}
	
	public static void checkLicense() {
		Identity ident = JoltTesseractProduct.getIdentity();
		if (!LicenseValidator.byPassJarSignCheck())
			if (!a.isAtalaSigned(LicenseValidator.class))
				throw new IxlezaLicenseException(strings[3]);
		LicenseValidator.throwIfNotLicensed(ident);
	}
	
	@AtalaInternal
	public static void setMetadata(ProductToken productToken, String key, String data) {
		// Holding lock across both the check and setData serializes metadata writes with reads and
		// with identity creation; getIdentity re-enters the same monitor, which Java allows.
		synchronized (lock) {
			Identity ident = JoltTesseractProduct.getIdentity();
			if (!LicenseValidator.byPassJarSignCheck())
				if (!a.isAtalaSigned(ProductMetadata.class))
					throw new RuntimeException(strings[0]);
			
			ProductMetadata.setData(productToken, ident, key, data);
		}
	}
	
	@AtalaInternal
	public static String getMetadata(ProductToken productToken, String key) {
		synchronized (lock) {
			Identity ident = JoltTesseractProduct.getIdentity();
			if (!LicenseValidator.byPassJarSignCheck())
				if (!a.isAtalaSigned(ProductMetadata.class))
					throw new RuntimeException(strings[2]);
			
			return ProductMetadata.getData(productToken, ident, key);
		}
	}
	
	private static final String[] strings;

	// Decodes the XOR-masked strings, then creates the lock
	static {
		String[] str = new String[] { "", "", "", "" };
		for (int stringIndex = 0; stringIndex < str.length; stringIndex++) {
			char[] chars = str[stringIndex].toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (
						i % 5 == 0 ? 10 : 
						i % 5 == 1 ? 88 : 
						i % 5 == 2 ? 54 : 
						i % 5 == 3 ? 50 : 8));
			str[stringIndex] = new String(chars).intern();
		}
		strings = str;
		// Assigned in the initializer so it is non-null before any static method synchronizes on
		// it.
		lock = new Object();
	}
	
}
