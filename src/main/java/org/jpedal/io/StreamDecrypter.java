package org.jpedal.io;

import org.jpedal.exception.PdfException;

/**
 * decrypts the data of an encrypted file's object (io.types.ByteScanner hands hex string data to it)
 */
public interface StreamDecrypter {

    /** the data of the object ref ("12 0 R") decrypted */
    byte[] decrypt(byte[] data, String ref) throws PdfException;
}
