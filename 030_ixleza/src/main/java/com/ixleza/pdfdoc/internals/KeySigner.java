/*
 * Signs a byte array with a private key through java.security.Signature. The constructor reads and
 * adjusts the key's algorithm name once; each sign call joins the digest method's hash name, a
 * joining text and that name into an algorithm string, then creates, initializes and runs a fresh
 * Signature from a fixed provider. Checked JCA failures are rethrown as PdfException.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.products.AtalaInternal;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Signs data with a PrivateKey using the given content digest method.
 */
@AtalaInternal public class KeySigner {
	private PrivateKey signingKey;
	private PdfContentDigestMethod digestMethod;
	private String algorithmName;

	/**
	 * Encoded algorithm, provider and message texts, decoded once when the class is loaded.
	 */
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * Decodes a text by XOR-ing each character with a repeating five-value mask.
	 * @param encoded the encoded text
	 * @return the decoded, interned text
	 */
	private static String decode(String encoded) {
		// Each character is XOR-ed with the mask for its position modulo 5, so an empty input
		// yields an empty interned string.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 30;
					break;
				default:
					mask = 79;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	public KeySigner(PrivateKey signingKey, PdfContentDigestMethod digestMethod) {
		this.signingKey = signingKey;
		this.digestMethod = digestMethod;
		this.algorithmName = this.signingKey.getAlgorithm();
		// Key algorithm names with this prefix are replaced, so the name used by sign can differ
		// from the key's own.
		if (this.algorithmName.startsWith(STRINGS[9])) {
			this.algorithmName = STRINGS[8];
		}
	}

	public byte[] sign(byte[] data) {
		// Rebuilt on every call from the current digest method, so no Signature state is shared
		// between calls.
		String digestSigningAlgorithm = this.digestMethod.getHashName() + STRINGS[7] + this.algorithmName;
		try {
			Signature jdkSigner = Signature.getInstance(digestSigningAlgorithm, STRINGS[3]);
			// The key is bound before update and sign, as Signature requires.
			jdkSigner.initSign(this.signingKey);
			jdkSigner.update(data);
			byte[] ret = jdkSigner.sign();
			return ret;
		} catch (SignatureException e) {
			throw new PdfException(STRINGS[1] + e.getMessage());
		} catch (InvalidKeyException e) {
			throw new PdfException(STRINGS[2] + e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new PdfException(STRINGS[5]
					+ digestSigningAlgorithm + STRINGS[4]);
		} catch (NoSuchAlgorithmException e) {
			throw new PdfException(STRINGS[0]
					+ digestSigningAlgorithm + STRINGS[6]);
		}
	}
}
