/*
 * Checks for a product license by starting an external program in a given folder, reading the
 * first line it prints and decrypting that line with a fixed key. A static block unmasks the
 * lookup table first; decrypt and the named constants at the end of the class all read from it.
 * The process started last is kept in a static field that every call overwrites.
 */
package com.ixleza.licensing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.bouncycastle.util.encoders.Base64;

// Validates product licenses by running an external license program.
//
public class LicenseUtility {
	/**
	 * Shared by all callers and threads; each check replaces the previous process.
	 */
	private static Process process = null;

	/**
	 * Filled once by the block below: entries 0 to 2 feed decrypt, and 3 to 10 feed the named
	 * constants.
	 */
	private final static String lookupStrings[] = new String[11];
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			// Each string is stored masked with a five-value XOR key.
			char[] sBuffer = encoded[n].toCharArray();
			for (int i = 0; i < sBuffer.length; i++) {
				// Character i uses mask i mod 5, so character 7 takes the third mask.
				switch (i % 5) {
				case 0:
					sBuffer[i] ^= 0x3E;
					break;
				case 1:
					sBuffer[i] ^= 0x39;
					break;
				case 2:
					sBuffer[i] ^= 0x4A;
					break;
				case 3:
					sBuffer[i] ^= 0x01;
					break;
				default:
					sBuffer[i] ^= 0x57;
					break;
				}
			}
			lookupStrings[n] = new String(sBuffer).intern();
		}
	}

	/**
	 * Returns true if a valid product license is found.
	 * 
	 *  @param path directory that holds the license program
	 *  @param enforceEmbedded true to pass the additional argument to the license program
	 * 
	 *  @return true if a valid license is reported, false otherwise
	 */
	public static final boolean hasKofaxLicense(String path, boolean enforceEmbedded) 
			throws RuntimeException {

		String fileName = EXECUTABLE_NAME;
		if (!path.endsWith("")) {
			path += "";
		}

		String fullPath = path + fileName;
		// The folder is checked for existence and becomes the child's working directory.
		File folder = new File(path);

		if (!folder.exists()) { 
			throw new IllegalArgumentException(FOLDER_MISSING_MESSAGE + path);
		}

		// The program path and arguments are passed as separate list items, with no shell
		// involved.
		List<String> commands = new ArrayList<String>();
		commands.add(fullPath);
		commands.add(CHECK_ARGUMENT);
		if (enforceEmbedded)
			commands.add(EMBEDDED_ARGUMENT);

		BufferedReader in = null;
		String line = "";

		try {
			ProcessBuilder pb = new ProcessBuilder(commands);
			pb.directory(folder);
			process = pb.start();
			in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// Only the first line of standard output is read.
			line = in.readLine();
		} catch (IOException e) {
			// A failure to start the program or read its output is rethrown unchecked.
			throw new RuntimeException(e);
		}	

		try {

			// A null line means the program closed its output before printing anything.
			if (line == null || line.equals(""))
				throw new Exception(EMPTY_OUTPUT_MESSAGE);
			String result = decrypt(line);

			// Text starting with the success prefix gives true, either error prefix throws with
			// the decrypted text, and anything else gives false.
			if (result.startsWith(SUCCESS)) {
				return true;
			} else if (result.startsWith(ERROR_PREFIX) ||
					result.startsWith(T1) ){
				throw new Exception(result);
			} else { 
				return false;
			}
		} catch (Exception ex){
			// Every failure here, including Base64 or cipher errors from decrypt, reaches the
			// caller wrapped in a RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	private static String decrypt(String message) throws Exception{

		String lpstrKey = lookupStrings[0];

		String lpstrAlgorithm = lookupStrings[1];
		
		byte[] keyBytes;
		keyBytes = lpstrKey.getBytes(lookupStrings[2]);
		// DESedeKeySpec needs at least 24 key bytes and throws InvalidKeyException otherwise.
		DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
		SecretKeyFactory factory = SecretKeyFactory.getInstance(lpstrAlgorithm);
		Cipher cipher = Cipher.getInstance(lpstrAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(keySpec));
		byte[] decoded = Base64.decode(message);
		byte[] decrypted = cipher.doFinal(decoded);
		// The decrypted bytes are turned into text with the platform default charset.
		String decryptedMessage = new String(decrypted);

		return decryptedMessage;
	}

	/**
	 * These constants initialize after the static block, in textual order, so the table is already
	 * filled.
	 */
	private static final String EXECUTABLE_NAME = 
			lookupStrings[9];
	private static final String FOLDER_MISSING_MESSAGE = 
			lookupStrings[3];
	private static final String CHECK_ARGUMENT =
			lookupStrings[8];
	private static final String EMBEDDED_ARGUMENT =
			lookupStrings[10];
	private static final String SUCCESS = 
			lookupStrings[4];
	private static final String ERROR_PREFIX = 
			lookupStrings[5];
	private static final String EMPTY_OUTPUT_MESSAGE = 
			lookupStrings[6];
	private static final String T1 = 
			lookupStrings[7];
}
