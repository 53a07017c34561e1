/*
 * Signs a byte array with a private key through java.security.Signature, choosing the signature
 * algorithm from the digest method's hash name and the key's algorithm. The constructor works out
 * and stores the key-side algorithm name once, and every sign call builds that full name, requests
 * a fresh Signature from a provider named in the message table, and signs the given bytes. The
 * checked exceptions of the security API are rethrown as PdfException with a message built from
 * the table.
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
public class DigitalSigner {

	/**
	 * Key-side part of the signature algorithm name, fixed at construction and possibly replaced
	 * by a table entry.
	 */
	private String					algorithm;
	private PrivateKey				key;
	/**
	 * Supplies the hash name that comes first in the composed algorithm name.
	 */
	private PdfContentDigestMethod	digestMethod;
	/**
	 * Filled once by the static initializer; indices 0 to 9 are used as message fragments, a
	 * provider name and algorithm name parts.
	 */
	private static final String[]		messages;

	static {
		// Decodes the message table when the class is loaded.
		String[] decoded = new String[10];
		String encoded = "";
		int step = -1;
		String[] target = decoded;
		int index = 0;
		decoding: for (;;) {
			char [] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			boolean done = false;
			for (;;) {
				if (!done) {
					char c = chars[position];
					char xorKey = ' ';
					switch (position % 5) {
					case 0:
						xorKey = 10;
						break;
					case 1:
						xorKey = 6;
						break;
					case 2:
						xorKey = 109;
						break;
					case 3:
						xorKey = 56;
						break;
					default:
						xorKey = 3;
					}
					c = (char) (c ^ xorKey);
					chars[position] = c;
					position += 1;
					done = (length == position);
					continue;
				}
				String value = (new String(chars)).intern();
				switch (step) {
				case 0:
					target[index] = value;
					target = decoded;
					index = 2;
					encoded = "";
					step = 1;
					break;
				case 1:
					target[index] = value;
					target = decoded;
					index = 3;
					encoded = "";
					step = 2;
					break;
				case 2:
					target[index] = value;
					target = decoded;
					index = 4;
					encoded = "";
					step = 3;
					break;
				case 3:
					target[index] = value;
					target = decoded;
					index = 5;
					encoded = "";
					step = 4;
					break;
				case 4:
					target[index] = value;
					target = decoded;
					index = 6;
					encoded = "";
					step = 5;
					break;
				case 5:
					target[index] = value;
					target = decoded;
					index = 7;
					encoded = "";
					step = 6;
					break;
				case 6:
					target[index] = value;
					target = decoded;
					index = 8;
					encoded = "";
					step = 7;
					break;
				case 7:
					target[index] = value;
					target = decoded;
					index = 9;
					encoded = "";
					step = 8;
					break;
				case 8:
					target[index] = value;
					break decoding;
				default:
					target[index] = value;
					target = decoded;
					index = 1;
					encoded = "";
					step = 0;
					break;
				}
				break;
			}
		}
		messages = decoded;
	}

	public DigitalSigner(PrivateKey key, PdfContentDigestMethod digestMethod) {
		this.key = key;
		this.digestMethod = digestMethod;
		// Reads the algorithm from the key immediately, so a null key fails here rather than in
		// sign.
		algorithm = this.key.getAlgorithm();

		// A key algorithm starting with the prefix in entry 9 is replaced by entry 8 as a whole.
		if (algorithm.startsWith(messages[9]))
			algorithm = messages[8];
	}

	public byte[] sign(byte[] contentDigest) {
		byte[] signature;
		// The name is assembled as hash name, then the separator from entry 7, then the key-side
		// algorithm.
		final String algorithmName = this.digestMethod.getHashName() + messages[7] + algorithm;
		try {
			// A new Signature per call means no signing state is kept between calls.
			Signature sig = Signature.getInstance(algorithmName, messages[4]);
			sig.initSign(this.key);
			// The given bytes are the data handed to the Signature object; whatever processing the
			// chosen algorithm applies happens inside sign.
			sig.update(contentDigest);
			signature = sig.sign();
		} catch (SignatureException e) {
			// Signing and key failures keep the underlying exception message in the PdfException
			// text.
			throw new PdfException(messages[2] + e.getMessage());
		} catch (InvalidKeyException e) {
			throw new PdfException(messages[3] + e.getMessage());
		} catch (NoSuchProviderException e) {
			// Provider and algorithm lookup failures report the composed algorithm name instead of
			// the cause's message.
			throw new PdfException(messages[6] + algorithmName + messages[5]);
		} catch (NoSuchAlgorithmException e) {
			throw new PdfException(messages[1] + algorithmName + messages[0]);
		}
		return signature;

	}

}
