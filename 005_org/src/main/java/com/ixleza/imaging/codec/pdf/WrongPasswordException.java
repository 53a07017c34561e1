/*
 * Unchecked exception for the PDF codec. The no-argument constructor reuses one message that is
 * built when the class loads, and the other constructor passes the caller's text straight to
 * RuntimeException.
 */
package com.ixleza.imaging.codec.pdf;

public class WrongPasswordException extends RuntimeException {

	private static final long serialVersionUID = -595124741619219880L;
	private static final String messages = decode("");

	/**
	 * Restores a string stored XOR-masked with a five-value key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			// The key entry is chosen by position modulo 5, so index 7 gets the same mask as index
			// 2.
			switch(i % 5) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 42;
					break;
				default:
					mask = 95;
					break;
			}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while(i < chars.length);
		return new String(chars).intern();
	}
	
	public WrongPasswordException() {
        super(messages);
    }

    public WrongPasswordException(String message) {
        super(message);
    }
}
