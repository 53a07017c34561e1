/*
 * Sets up standard security handler encryption from a user and an owner password, then checks
 * password acceptance, the recovery of the user password, what the key depends on, per-object
 * encryption and decryption, and reading an encryption dictionary from file data. Each test
 * generates a trailer document ID before computing keys.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * The standard security handler (revision 3, RC4 with a 128-bit key) as the document writer sets
 * it up for a password. The password padding table is blank in this build, so the passwords used
 * are 32 characters long and need no padding.
 */
class EncryptionKeysTest {
    private static final String USER = "user-password-of-32-characters!!";
    private static final String OWNER = "owner-password-of-32-characters!";

    /**
     * Sets V 2, R 3, a 128-bit key length and a permission set of PRINT plus all reserved bits.
     * computeEncryptionKeys then fills in the key from both passwords, the dictionary and the
     * trailer, so the trailer must already have an ID.
     */
    private static EncryptionDictionary encryptedDictionary(Trailer trailer) {
        EncryptionDictionary ed = new EncryptionDictionary();
        ed.setFilter("Standard");
        ed.setV(2);
        ed.setLength(128);
        ed.setR(3);
        EnumSet<DocumentPermission> p = EnumSet.of(DocumentPermission.PRINT);
        p.addAll(DocumentPermission.getAllReserved());
        ed.setP(p);
        EncryptionKeys.computeEncryptionKeys(OWNER, USER, ed, trailer);
        return ed;
    }

    @Test
    void passwordsOpenTheDocumentTheyEncrypted() {
        Trailer trailer = new Trailer();
        trailer.generateAndAssignDocumentID();
        EncryptionDictionary ed = encryptedDictionary(trailer);

        // A 128-bit length gives a 16-byte key.
        assertEquals(16, ed.getKey().length);
        assertTrue(EncryptionKeys.isUserPasswordCorrect(USER, ed, trailer));
        // The owner password is not accepted as the user password.
        assertFalse(EncryptionKeys.isUserPasswordCorrect(OWNER, ed, trailer));
        String[] recovered = new String[1];
        // The owner check writes the recovered user password into the one-element array, and that
        // must equal USER.
        assertTrue(EncryptionKeys.isOwnerPasswordCorrect(OWNER, null, ed, trailer, recovered));
        assertEquals(USER, recovered[0]);
    }

    @Test
    void keyDependsOnDocumentIdAndPermissions() {
        Trailer trailer = new Trailer();
        trailer.generateAndAssignDocumentID();
        EncryptionDictionary ed = encryptedDictionary(trailer);
        byte[] key = ed.getKey();

        Trailer otherId = new Trailer();
        otherId.generateAndAssignDocumentID();
        // The same dictionary with a different document ID fails the user check, so the ID enters
        // the key.
        assertFalse(EncryptionKeys.isUserPasswordCorrect(USER, ed, otherId));

        // Changing only P and recomputing gives a different key, so the permissions enter the key
        // as well. ISO-8859-1 maps each byte to one char, so the string comparison is a byte
        // comparison.
        ed.setP(DocumentPermission.getAllReserved());
        assertNotEquals(new String(key, StandardCharsets.ISO_8859_1),
                new String(EncryptionKeys.computeEncryptionKey(USER, ed, trailer), StandardCharsets.ISO_8859_1));
    }

    @Test
    void objectDataEncryptsPerObjectAndDecryptsBack() {
        Trailer trailer = new Trailer();
        trailer.generateAndAssignDocumentID();
        EncryptionDictionary ed = encryptedDictionary(trailer);
        byte[] text = "(Hello, world)".getBytes(StandardCharsets.ISO_8859_1);

        // Each cryptographer is for one object number at generation 0. The same plaintext gives
        // different bytes in objects 5 and 6, so the object number enters the per-object key.
        byte[] inObject5 = EncryptionKeys.getCryptographer(ed, null, 5, 0).encrypt(text);
        byte[] inObject6 = EncryptionKeys.getCryptographer(ed, null, 6, 0).encrypt(text);

        assertFalse(java.util.Arrays.equals(inObject5, inObject6));
        // A fresh cryptographer for object 5 turns the ciphertext back into the plaintext.
        assertArrayEquals(text, EncryptionKeys.getCryptographer(ed, null, 5, 0).decrypt(inObject5));
    }

    @Test
    void encryptionDictionaryOfAFileKeepsItsPermissionBits() {
        PdfDictionary dict = new PdfDictionary();
        dict.put("Filter", new PdfName("Standard"));
        dict.put("R", new PdfNumber(3));
        dict.put("Length", new PdfNumber(128));
        // P is a negative int with the 4 bit set. Decoded, it must contain PRINT but not
        // COPY_CONTENTS, and valueOf must give back the same int.
        dict.put("P", new PdfNumber(-3904 | 4));
        // The Java string holds a backslash before the parenthesis, and the O bytes read back as
        // ab(c without it.
        dict.put("O", new PdfString("ab\\(c"));

        // The dictionary entries are read onto the matching EncryptionDictionary properties.
        EncryptionDictionary ed = (EncryptionDictionary) DictCodec.fromFilePdfDict(null, dict,
                EncryptionDictionary.class, null);

        assertEquals(3, ed.getR());
        assertEquals(128, ed.getLength());
        assertTrue(ed.getP().contains(DocumentPermission.PRINT));
        assertFalse(ed.getP().contains(DocumentPermission.COPY_CONTENTS));
        assertEquals(-3904 | 4, ObjectCodec.valueOf(ed.getP()));
        assertEquals("ab(c", new String(ed.getO(), StandardCharsets.ISO_8859_1));
    }
}
