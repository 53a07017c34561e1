package com.ixleza.pdfdoc.generating.resourcehandling;

/**
 * Class used for generation of names sequences.
 *
 */
class NameSequence {
    private int counter;

    /**
     * Creates a new instance of NameSequence with user-provided prefix.
     *
     * @param prefix A prefix string. Shouldn't be null
     */
    public NameSequence(String prefix) {
        if (prefix == null) throw new IllegalArgumentException(strings[0]);
        this.prefix = prefix;
    }

    /**
     * Generates the next item in the sequence.
     *
     * @return A name
     */
    public String next() {
        return String.format(strings[1], prefix, counter++);
    }

   
    private String prefix;

    // Decodes an XOR-obfuscated string.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 76;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

	private static final String[] strings;
	static{
		String[] constantPool = new String[2];
		constantPool[0] = decode("");
		constantPool[1] = decode("");
		strings = constantPool;
	}
}
