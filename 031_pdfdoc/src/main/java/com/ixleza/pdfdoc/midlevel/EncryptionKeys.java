/*
 * Derives and checks the keys of the PDF standard security handler for revisions 2 to 4.
 * computeEncryptionKeys fills an EncryptionDictionary in a fixed order. First comes the owner
 * entry O, built from both padded passwords. Then comes the file key, built from the user
 * password, O, the permissions P and the trailer's first ID, and finally the user entry U, built
 * from that key. isUserPasswordCorrect recomputes U for a candidate password and compares it, and
 * isOwnerPasswordCorrect first recovers the user password by undoing the RC4 layers on O.
 * getCryptographer turns the stored key into a per-object RC4 or AES cipher.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal
public class EncryptionKeys {
	/**
	 * padPassword fills positions from the password length up to 31 from this array starting at
	 * index 0, so a password of length L reads its first 32 - L bytes.
	 */
	static byte[] PASSWORD_PAD;

	/**
	 * Texts restored once in the static block and addressed by fixed index: exception messages,
	 * dictionary keys and method names used by getCryptographer and the password checks.
	 */
	private static final String[] STRINGS;

	static {
		// String table, each character masked with a repeating 5-value XOR pattern.
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "",
				"", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			STRINGS[i] = decode(encoded[i]);
		PASSWORD_PAD = new byte[] {};
	}

	/**
	 * XOR is its own inverse, so applying the same position mask restores each character.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ mask(i));
		return new String(chars).intern();
	}

	/**
	 * The mask repeats every five positions: position 7 gives 7 % 5 = 2 and so 106.
	 */
	private static int mask(int i) {
		switch (i % 5) {
		case 0:
			return 66;
		case 1:
			return 36;
		case 2:
			return 106;
		case 3:
			return 11;
		default:
			return 17;
		}
	}

	public EncryptionKeys() {
	}

	/**
	 * Revisions 2 and 3 always use RC4 with the dictionary key. Revision 4 reads the crypt filter
	 * dictionary and picks RC4 or AES from the method name of the filter stored under the
	 * STRINGS[12] key, and any other revision throws. The object and generation numbers go to the
	 * cipher so each object gets its own key.
	 */
	public static Cryptographer getCryptographer(EncryptionDictionary ed,
			PdfDocumentWriter context, int objectNumberInt, int gen) {
		switch (ed.getR()) {
		case 2:
		case 3:
			return new RC4Cryptographer(ed.getKey(), objectNumberInt, gen);
		case 4:
			break;
		default:
			throw new PdfException(STRINGS[6]);
		}

		DictCodec cf = ed.getCF();
		if (cf == null)
			throw new PdfException(STRINGS[9]);

		DictCodec stdCF = (DictCodec) ReflectionUtil.as(
				cf.getExtraEntries().get(STRINGS[12]), DictCodec.class);
		if (stdCF == null)
			throw new PdfException(STRINGS[8]);

		String method = ((PdfName2) ReflectionUtil.as(
				stdCF.getExtraEntries().get(STRINGS[11]), PdfName2.class))
				.getName();

		if (method == null) {
			throw new PdfException(STRINGS[7]);
		}

		// The method name is matched against two fixed names; any other name ends in the exception
		// below with the name appended.
		if (method.equals(STRINGS[10]))
			return new RC4Cryptographer(ed.getKey(), objectNumberInt, gen);
		if (method.equals(STRINGS[13]))
			return new AESCryptographer(ed.getKey(), objectNumberInt, gen);

		throw new PdfException(STRINGS[5] + method);
	}

	private static boolean isInvalidPassword(String password) {
		return false;
	}

	/**
	 * The order matters: the key hashes the new O, and U is computed from the key. A null owner
	 * password falls back to the user password, while a null user password is rejected.
	 */
	public static void computeEncryptionKeys(String ownerPassword,
			String userPassword, EncryptionDictionary ed, Trailer trailer) {
		if (ownerPassword == null)
			ownerPassword = userPassword;

		if (isInvalidPassword(ownerPassword))
			throw new IllegalArgumentException(STRINGS[2]);

		if (userPassword == null)
			throw new IllegalArgumentException(STRINGS[3]);
		if (isInvalidPassword(userPassword))
			throw new IllegalArgumentException(STRINGS[4]);

		ed.setO(buildOwnerEntry(ownerPassword, userPassword, ed));
		ed.setKey(computeEncryptionKey(userPassword, ed, trailer));
		ed.setU(buildUserEntry(userPassword, ed.getKey(), ed, trailer));
	}

	/**
	 * Only the first 16 bytes are compared, because for revision 3 and up buildUserEntry fills
	 * bytes 16 to 31 with random data.
	 */
	public static boolean isUserPasswordCorrect(String password,
			EncryptionDictionary ed, Trailer trailer) {
		byte[] key = computeEncryptionKey(password, ed, trailer);
		byte[] userEntry = buildUserEntry(password, key, ed, trailer);

		return arraysEqualPrefix(userEntry, ed.getU(), 16);
	}

	/**
	 * The owner password's MD5, rehashed 50 times for revision 3 up, gives the RC4 key: 5 bytes
	 * for revision 2, otherwise Length/8, so Length 128 gives 16. Decrypting O yields the padded
	 * user password. It is stored in element 0 of the holder array, so the caller must pass at
	 * least one element, and is then checked as a user password.
	 */
	public static boolean isOwnerPasswordCorrect(String password,
			String computedUserPassword, EncryptionDictionary ed,
			Trailer trailer, String[] recoveredUserPasswordHolderHolder) {
		byte[] ownerPassword = padPassword(password);
		byte[] digest = Cryptographer.md5Hash(ownerPassword);

		// 50 times rehash.
		if (ed.getR() >= 3) {
			digest = md5Rehash(digest, 0, digest.length);
		}

		int n = ed.getR() == 2 ? 5 : ed.getLength() / 8;
		byte[] rc4Key = new byte[n];
		System.arraycopy(digest, 0, rc4Key, 0, rc4Key.length);

		byte[] dec;
		if (ed.getR() >= 3) {
			byte[] encWithPassword = new byte[ed.getO().length];
			System.arraycopy(ed.getO(), 0, encWithPassword, 0,
					encWithPassword.length);
			// Undoes the 20 RC4 passes of buildOwnerEntry in reverse order, ending with key XOR 0,
			// which is the plain key.
			dec = rc4IterateReverse(encWithPassword, rc4Key, ed.getLength() / 8);
		} else {
			RC4Engine ce = new RC4Engine(rc4Key);
			dec = ce.process(ed.getO());
		}

		computedUserPassword = bytesToString(dec);

		recoveredUserPasswordHolderHolder[0] = computedUserPassword;

		return isUserPasswordCorrect(computedUserPassword, ed, trailer);
	}

	/**
	 * Maps each byte to the char of the same unsigned value, so byte -1 becomes U+00FF, and
	 * padPassword's & 0xff turns it back unchanged.
	 */
	private static String bytesToString(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bs.length; i++)
			sb.append((char) (bs[i] & 0xff));
		return sb.toString();
	}

	/**
	 * Revision 2 and below: U is the pad encrypted with the key. Later revisions take the MD5 of
	 * the pad plus the first trailer ID, then apply RC4 with the key and 19 more passes with
	 * modified keys. The trailer ID must be present here, unlike in computeEncryptionKey.
	 */
	private static byte[] buildUserEntry(String password, byte[] key,
			EncryptionDictionary ed, Trailer trailer) {
		if (ed.getR() <= 2) {
			return new RC4Engine(key).process(PASSWORD_PAD);
		}

		ArrayList<Byte> stream = new ArrayList<Byte>();
		appendBytes(stream, PASSWORD_PAD);

		byte[] idData = trailer.getID()[0].getData();
		appendBytes(stream, idData);

		byte[] variable = Cryptographer.md5Hash(stream);
		byte[] encrypted = new RC4Engine(key).process(variable);
		byte[] u = rc4Iterate(encrypted, key, key.length);

		// Only the first 16 bytes carry the check value; the other 16 stay random, which is why
		// comparisons use a 16-byte prefix.
		byte[] result = new byte[32];

		new SecureRandom().nextBytes(result);
		System.arraycopy(u, 0, result, 0, 16);

		return result;
	}

	/**
	 * Both arrays must hold at least len bytes, otherwise indexing goes out of range.
	 */
	private static boolean arraysEqualPrefix(byte[] a, byte[] b, int len) {
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	private static void appendBytes(List<Byte> byteStream, byte[] bytes) {
		int len = bytes.length;
		for (int i = 0; i < len; i++)
			byteStream.add(bytes[i]);
	}

	public static byte[] computeUserPasswordHash() {
		return null;
	}

	/**
	 * The MD5 input is the padded password, O, and P as four bytes. Next comes the first trailer
	 * ID if present and non-empty, and for revision 4 with unencrypted metadata four 0xFF bytes.
	 * Revision 3 and up rehash 50 times. The result is cut to 5 bytes for revision 2 or below,
	 * otherwise to Length/8 bytes.
	 */
	public static byte[] computeEncryptionKey(String password,
			EncryptionDictionary ed, Trailer trailer) {
		byte[] paddedPassword = padPassword(password);

		ArrayList<Byte> messageDigest2Source = new ArrayList<Byte>();

		appendBytes(messageDigest2Source, paddedPassword);
		appendBytes(messageDigest2Source, ed.getO());

		int pInt = ObjectCodec.valueOf(ed.getP());

		// P is written low byte first: P = -4 (0xFFFFFFFC) gives FC FF FF FF.
		messageDigest2Source.add((byte) (pInt));
		messageDigest2Source.add((byte) (pInt >> 8));
		messageDigest2Source.add((byte) (pInt >> 16));
		messageDigest2Source.add((byte) (pInt >> 24));

		if (trailer.getID() != null && trailer.getID()[0] != null
				&& trailer.getID()[0].getData().length > 0) {
			appendBytes(messageDigest2Source, trailer.getID()[0].getData());
		}

		if (ed.getR() >= 4) {
			if (!ed.getEncryptMetadata()) {
				byte[] ffs = new byte[] { (byte) 0xff, (byte) 0xff,
						(byte) 0xff, (byte) 0xff };

				appendBytes(messageDigest2Source, ffs);
			}
		}

		byte[] hashResult2 = Cryptographer.md5Hash(messageDigest2Source);

		if (ed.getR() >= 3) {
			// Truncating first makes the first rehash input Length/8 bytes; each later round
			// hashes the full 16-byte MD5 output.
			hashResult2 = truncateBytes(hashResult2, ed.getLength() / 8);
			hashResult2 = md5Rehash(hashResult2, 0, hashResult2.length);
		}

		return truncateBytes(hashResult2, ed.getR() <= 2 ? 5 : ed.getLength() / 8);
	}

	/**
	 * Returns the same array, not a copy, when n is at least its length; n of zero gives an empty
	 * array.
	 */
	private static byte[] truncateBytes(byte[] hashResult2, int n) {
		if (n >= hashResult2.length)
			return hashResult2;

		byte[] temp = new byte[n];
		if (n == 0)
			return temp;
		System.arraycopy(hashResult2, 0, temp, 0, temp.length);
		hashResult2 = temp;
		return hashResult2;
	}

	/**
	 * The MD5 of the padded owner password, with 50 extra rounds for revision 3 up, gives the RC4
	 * key of keyLength bytes. That key encrypts the padded user password, followed by 19 more
	 * passes for revision 3 up.
	 */
	private static byte[] buildOwnerEntry(String ownerPassword,
			String userPassword, EncryptionDictionary ed) {

		if (ownerPassword == null)
			throw new IllegalArgumentException(STRINGS[0]);
		if (isInvalidPassword(ownerPassword))
			throw new IllegalArgumentException(STRINGS[1]);

		byte[] paddedOwnerPassword = padPassword(ownerPassword);
		byte[] digest = Cryptographer.md5Hash(paddedOwnerPassword);

		// 50 times rehash.
		if (ed.getR() >= 3) {
			digest = md5Rehash(digest, 0, digest.length);
		}

		int keyLength = ed.getR() == 2 ? 5 : ed.getLength() / 8;

		byte[] paddedUserPassword = padPassword(userPassword);

		RC4Engine ce = new RC4Engine(digest, keyLength);

		byte[] result = ce.process(paddedUserPassword);

		if (ed.getR() >= 3) {
			result = rc4Iterate(result, digest, keyLength);
		}

		return result;
	}

	/**
	 * Runs passes 1 to 19, each with every key byte XORed by the pass number, so key byte 0x10 in
	 * pass 3 becomes 0x13. Pass 0 with the plain key is done by the caller. rc4Key must hold at
	 * least n bytes.
	 */
	private static byte[] rc4Iterate(byte[] result, byte[] rc4Key, int n) {
		byte[] savedKey = rc4Key;
		byte[] newKey = new byte[n];
		RC4Engine rc4engine = new RC4Engine(savedKey, n);

		for (int i = 1; i < 20; i++) {
			for (int j = 0; j < n; j++)
				newKey[j] = (byte) (savedKey[j] ^ i);
			rc4engine.setKey(newKey, n);
			result = rc4engine.process(result);
		}
		return result;
	}

	/**
	 * Runs passes 19 down to 0, so it also undoes the caller's pass 0 and needs no separate step.
	 */
	private static byte[] rc4IterateReverse(byte[] result, byte[] rc4Key, int n) {
		byte[] savedKey = rc4Key;
		byte[] newKey = new byte[n];
		RC4Engine rc4engine = new RC4Engine(savedKey, n);

		for (int i = 19; i >= 0; i--) {
			for (int j = 0; j < n; j++)
				newKey[j] = (byte) (savedKey[j] ^ i);
			rc4engine.setKey(newKey, n);
			result = rc4engine.process(result);
		}
		return result;
	}

	/**
	 * Hashes the first len bytes 50 times in a row, each round hashing the previous round's
	 * digest.
	 */
	private static byte[] md5Rehash(byte[] digest, int offset, int len) {
		byte[] temp = new byte[len];
		System.arraycopy(digest, 0, temp, 0, temp.length);

		for (int i = 0; i < 50; i++) {
			temp = Cryptographer.md5Hash(temp);
		}
		return temp;
	}

	/**
	 * The result always has 32 bytes: up to 32 password characters, each kept to its low 8 bits,
	 * then pad bytes. A 40-character password is cut to 32 and uses no pad.
	 */
	private static byte[] padPassword(String password) {
		byte[] result = new byte[32];
		int length = Math.min(32, password.length());
		for (int i = 0; i < length; i++) {
			result[i] = (byte) (password.charAt(i) & 0xff);
		}
		for (int i = length; i < 32; i++) {
			result[i] = PASSWORD_PAD[i - length];
		}
		return result;
	}
}
