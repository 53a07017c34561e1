/*
 * Signs a precomputed content digest with a private key through the JCA Signature API. The
 * constructor stores the key and digest method and normalizes the key's algorithm name. Each call
 * to sign() builds a fresh Signature, so calls share no signing state, and every checked failure
 * is rethrown as a PdfException. Text pieces come from a static table built once at class load.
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

@AtalaInternal
public class DigestSigner {

	private PrivateKey privateKey;
	private PdfContentDigestMethod digestMethod;
	private String algorithm;

	public DigestSigner(PrivateKey privateKey, PdfContentDigestMethod digestMethod) {

		this.privateKey = privateKey;
		this.digestMethod = digestMethod;

		// take the key's algorithm name, normalized for use in the signature algorithm name
		algorithm = this.privateKey.getAlgorithm();
		// A key algorithm name with this prefix is replaced by one fixed name.
		if (algorithm.startsWith(strings[1])) {
			algorithm = strings[0];
		}
	}

	public byte[] sign(byte[] digest) {

		// The name is the hash name, then a joining string, then the key algorithm.
		String signatureAlgorithm = digestMethod.getHashName() + strings[9] + algorithm;

		try {
			Signature sig = Signature.getInstance(signatureAlgorithm, strings[6]);
			sig.initSign(privateKey);
			// The digest is passed as the data to sign, so the Signature hashes it again under its
			// own algorithm.
			sig.update(digest);
			byte[] signature = sig.sign();
			return signature;
		} catch (SignatureException sigEx) {
			throw new PdfException(strings[4] + sigEx.getMessage());
		} catch (InvalidKeyException keyEx) {
			throw new PdfException(strings[5] + keyEx.getMessage());
		} catch (NoSuchProviderException e) {
			throw new PdfException(strings[8] + signatureAlgorithm + strings[7]);
		} catch (NoSuchAlgorithmException e) {
			throw new PdfException(strings[3] + signatureAlgorithm + strings[2]);
		}
	}

	private static final String[] strings;

	static {
		// string literals are stored XOR-encoded and decoded once at class load
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The XOR key repeats every five characters: characters 0, 5 and 10 all use key
				// 99.
				switch (i % 5) {
					case 0:
						key = 99;
						break;
					case 1:
						key = 37;
						break;
					case 2:
						key = 111;
						break;
					case 3:
						key = 73;
						break;
					default:
						key = 4;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			strings[n] = new String(chars).intern();
		}
	}
}
