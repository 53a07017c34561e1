/*
 * Derives and checks the password-based security values of an encryption dictionary, with the
 * revision number R choosing the scheme. The setup path runs computeOwnerValue, then
 * computeEncryptionKey and then computeUserValue, each storing into the dictionary. The checks run
 * the same derivations on a candidate password and compare the result with the stored U value. The
 * owner check first undoes the RC4 rounds on O to recover the padded user password.
 * getCryptographer then builds an RC4 or AES cryptographer from the stored key for one object
 * number and generation.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal
public class PasswordEncryption
{
    /**
     * R 2 and 3 always give RC4. R 4 picks the sub-dictionary named by messages[7] from the crypt
     * filters, reads its method name under messages[6], and matches it against messages[5] for RC4
     * or messages[8] for AES. Any other name or revision throws.
     */
    public static Cryptographer getCryptographer(EncryptionDictionary encrypt,
            DocumentContext context, int objectNumber, int generation)
    {
        CryptFilterDictionary stdCF = null;
        switch (encrypt.getR()) {
        case 2:
        case 3:
            return (Cryptographer)new RC4Cryptographer(encrypt.getKey(),
                    objectNumber, generation);
        case 4:
            CryptFilterDictionary cfd = encrypt.getCF();
            if (cfd == null)
                throw new PdfException(messages[4]);
            stdCF = (CryptFilterDictionary)TypeCast.as(cfd.getExtraEntries().get(messages[7]), CryptFilterDictionary.class);
            if (stdCF == null)
                throw new PdfException(messages[3]);
            String cfmType = ((PdfName2)TypeCast.as(
                    stdCF.getExtraEntries().get(messages[6]),
                    PdfName2.class)).getName();
            if (cfmType == null)
                throw new PdfException(messages[2]);
            else if (cfmType.equals(messages[5]))
                return (Cryptographer)new RC4Cryptographer(encrypt.getKey(),
                        objectNumber, generation);
            else if (cfmType.equals(messages[8]))
                return (Cryptographer)new AESCryptographer(encrypt.getKey(),
                        objectNumber, generation);
            else
                throw new PdfException(messages[0] + cfmType);
        default:
            throw new PdfException(messages[1]);
        }
    }

    public static void computeEncryptionKeys(String owner, String user,
            EncryptionDictionary encrypt, PdfTrailer trailer)
    {
        // check for a "null" owner password...
        if (owner == null)
            owner = user;
        if (isEmptyPassword(owner))
            throw new IllegalArgumentException(messages[9]);
        if (user == null)
            throw new IllegalArgumentException(messages[10]);
        if (isEmptyPassword(user))
            throw new IllegalArgumentException(messages[11]);

        // The order is required because computeEncryptionKey hashes encrypt.getO(), which must
        // already be set. U is then built from the key stored by the line before.
        encrypt.setO(computeOwnerValue(owner, user, encrypt));
        encrypt.setKey(computeEncryptionKey(user, encrypt, trailer));
        encrypt.setU(computeUserValue(user, encrypt.getKey(), encrypt, trailer));
    }

    public static boolean isUserPasswordCorrect(String user,
            EncryptionDictionary encrypt, PdfTrailer trailer)
    {
        byte[] key = computeEncryptionKey(user, encrypt, trailer);
        byte[] uvalue = computeUserValue(user, key, encrypt, trailer);
        byte[] encU = encrypt.getU();
        // Only 16 bytes are compared because for R 3 and above computeUserValue fills bytes 16 to
        // 31 with random data, so they never match the stored U.
        return bytesEqualUpTo(uvalue, encU, 16);
    }

    public static boolean isOwnerPasswordCorrect(String owner, String user,
            EncryptionDictionary encrypt, PdfTrailer trailer,
            String[] userPassword)
    {
        // This repeats computeOwnerValue's key derivation so that the same RC4 key can decrypt O.
        byte[] key = Cryptographer.md5Hash(padPassword(owner));
        if (encrypt.getR() >= 3)
            key = rehashMd5(key, 0, key.length);

        // For example, R 3 with Length 128 keeps 128 / 8 = 16 bytes of the 16-byte MD5 digest,
        // while R 2 always keeps 5 bytes.
        byte[] truncated = new byte[(encrypt.getR() == 2 ? 5 : encrypt.getLength() / 8)];
        System.arraycopy(key, 0, truncated, 0, truncated.length);
        key = truncated;

        byte[] user_pad = null;
        if (encrypt.getR() >= 3) {
            byte[] o = new byte[encrypt.getO().length];
            System.arraycopy(encrypt.getO(), 0, o, 0, o.length);
            // Decrypting RC4 with the same key reverses it. The rounds run from 19 down to 1 to
            // undo rc4Rounds, and the final round uses XOR 0, which is the plain key, to undo the
            // first RC4 pass.
            user_pad = reverseRc4Rounds(o, key, encrypt.getLength() / 8);
        } else {
            RC4Engine rc4 = new RC4Engine(key);
            user_pad = rc4.process(encrypt.getO());
        }

        // so now we have the user password with padding, we need to turn this
        // into a string..
        userPassword[0] = bytesToString(user_pad);
        return isUserPasswordCorrect(userPassword[0], encrypt, trailer);
    }

    private static String bytesToString(byte[] hidden)
    {
        StringBuilder sb = new StringBuilder();
        for (int checkCar = 0; checkCar < hidden.length; checkCar++)
            sb.append((char)(hidden[checkCar] & 0xff));
        return sb.toString();
    }

    /**
     * Both arrays must hold at least len bytes.
     */
    private static boolean bytesEqualUpTo(byte[] first, byte[] second, int len)
    {
        for (int i = 0; i < len; i++) {
            if (first[i] != second[i])
                return false;
        }
        return true;
    }

    /**
     * For R 2 and below, U is the padding table encrypted with RC4 under the key. For higher
     * revisions, U is MD5 of the padding plus the first trailer ID, encrypted once with the key
     * and then run through 19 more XOR-keyed rounds. Those 16 bytes are followed by 16 random
     * bytes.
     */
    private static byte[] computeUserValue(String password, byte[] key,
            EncryptionDictionary encrypt, PdfTrailer trailer)
    {
        if (encrypt.getR() <= 2) {
            RC4Engine rc4 = new RC4Engine(key);
            byte[] result = rc4.process(padding);
            return result;
        }

        List<Byte> preHash = new ArrayList<Byte>();
        appendBytes(preHash, padding);
        appendBytes(preHash, trailer.getID()[0].getData());
        byte[] hash = Cryptographer.md5Hash(preHash);
        RC4Engine rc4 = new RC4Engine(key);
        hash = rc4.process(hash);

        hash = rc4Rounds(hash, key, key.length);

        // now we append 16 bytes of arbitrary data...
        byte[] result = new byte[32];
        (new SecureRandom()).nextBytes(result);
        System.arraycopy(hash, 0, result, 0, 16);
        return result;
    }

    private static void appendBytes(List<Byte> list, byte[] data)
    {
        for (int i = 0; i < data.length; i++)
            list.add(Byte.valueOf(data[i]));
    }

    /**
     * The MD5 input is the padded password, then O, then P as four bytes with the low byte first,
     * then the first trailer ID if it is non-empty, then four 0xFF bytes when R is at least 4 and
     * metadata is not encrypted.
     */
    public static byte[] computeEncryptionKey(String password,
            EncryptionDictionary encrypt, PdfTrailer trailer)
    {
        byte[] pass = padPassword(password);
        List<Byte> hash = new ArrayList<Byte>();
        appendBytes(hash, pass);
        appendBytes(hash, encrypt.getO());
        int p = UInt32.valueOf(encrypt.getP());
        hash.add(Byte.valueOf((byte)p));
        hash.add(Byte.valueOf((byte)(p >> 8)));
        hash.add(Byte.valueOf((byte)(p >> 16)));
        hash.add(Byte.valueOf((byte)(p >> 24)));

        if (trailer.getID() != null && trailer.getID()[0] != null
                && trailer.getID()[0].getData().length > 0)
            appendBytes(hash, trailer.getID()[0].getData());

        if (encrypt.getR() >= 4 && !encrypt.getEncryptMetadata())
            appendBytes(hash, new byte[]{-1, -1, -1, -1});

        byte[] result = Cryptographer.md5Hash(hash);

        if (encrypt.getR() >= 3) {
            // For R 3 and above the digest is cut to Length / 8 bytes before the 50 rehashes.
            result = truncateKey(result, encrypt.getLength() / 8);
            result = rehashMd5(result, 0, result.length);
        }

        // The final cut gives 5 bytes for R 2 and below, or Length / 8 bytes otherwise.
        result = truncateKey(result, (encrypt.getR() <= 2 ? 5 : encrypt.getLength() / 8));

        return result;
    }

    /**
     * When len is not below the key length, the same array is returned rather than a copy. For
     * example, a 16-byte digest cut to 5 keeps bytes 0 to 4.
     */
    private static byte[] truncateKey(byte[] key, int len)
    {
        if (len >= key.length)
            return key;
        byte[] result = new byte[len];
        if (len == 0)
            return result;
        System.arraycopy(key, 0, result, 0, len);
        return result;
    }

    private static byte[] computeOwnerValue(String owner, String user,
            EncryptionDictionary encrypt)
    {
        if (owner == null)
            throw new IllegalArgumentException(messages[12]);
        if (isEmptyPassword(owner))
            throw new IllegalArgumentException(messages[13]);

        byte[] digest = Cryptographer.md5Hash(padPassword(owner));

        if (encrypt.getR() >= 3)
            digest = rehashMd5(digest, 0, digest.length);

        int keyLength = (encrypt.getR() == 2 ? 5 : (encrypt.getLength() / 8));

        // The RC4 key is the first keyLength bytes of the owner digest. It encrypts the padded
        // user password, and for R 3 and above 19 further rounds follow.
        RC4Engine rc4 = new RC4Engine(digest, keyLength);
        byte[] result = rc4.process(padPassword(user));
        if (encrypt.getR() >= 3)
            result = rc4Rounds(result, digest, keyLength);
        return result;
    }

    /**
     * Round i XORs every key byte with i, so in round 3 a key byte 0x10 becomes 0x13. One innerKey
     * buffer is reused and reloaded into the engine each round.
     */
    private static byte[] rc4Rounds(byte[] data, byte[] key, int len)
    {
        RC4Engine rc4 = new RC4Engine(key, len);
        byte[] innerKey = new byte[len];
        for (int i = 1; i < 20; i++) {
            for (int k = 0; k < len; k++)
                innerKey[k] = (byte)(key[k] ^ i);
            rc4.setKey(innerKey, len);
            data = rc4.process(data);
        }
        return data;
    }

    /**
     * This runs 20 rounds from i = 19 down to 0, one more than rc4Rounds, so that the extra round
     * with the unmodified key undoes the initial RC4 pass.
     */
    private static byte[] reverseRc4Rounds(byte[] data, byte[] key, int len)
    {
        RC4Engine rc4 = new RC4Engine(key, len);
        byte[] innerKey = new byte[len];
        for (int i = 19; i >= 0; i--) {
            for (int k = 0; k < len; k++)
                innerKey[k] = (byte)(key[k] ^ i);
            rc4.setKey(innerKey, len);
            data = rc4.process(data);
        }
        return data;
    }

    /**
     * The first length bytes are copied and MD5 is applied 50 times, each pass hashing the
     * previous digest.
     */
    private static byte[] rehashMd5(byte[] data, int offset, int length)
    {
        byte[] input = new byte[length];
        System.arraycopy(data, 0, input, 0, length);
        for (int i = 0; i < 50; i++)
            input = Cryptographer.md5Hash(input);
        return input;
    }

    static byte[] padding = new byte[]
    {};

    public static byte[] computeUserPasswordHash()
    {
        return null;
    }

    // Passwords are never treated as empty.
    private static boolean isEmptyPassword(String password)
    {
        return false;
    }

    /**
     * This always yields 32 bytes. The first min(32, length) chars keep their low 8 bits, so 'Ā'
     * (0x100) becomes 0x00, and the rest come from the padding table starting at index 0. A 5-char
     * password, for example, takes padding[0] to padding[26].
     */
    private static byte[] padPassword(String input)
    {
        byte[] inputBytes = new byte[32];
        int len = Math.min(32, input.length());
        for (int i = 0; i < len; i++)
            inputBytes[i] = (byte)(input.charAt(i) & 0xff);
        for (int i = len; i < 32; i++)
            inputBytes[i] = padding[i - len];
        return inputBytes;
    }

    private static final String[] messages = {"".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern(), 
        "".intern()};

}
