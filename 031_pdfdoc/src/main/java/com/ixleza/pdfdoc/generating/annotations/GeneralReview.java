package com.ixleza.pdfdoc.generating.annotations;

/** This is a general-purpose review process with none, accepted,
    rejected, cancelled and completed states.
*/
public class GeneralReview extends ReviewProcess {

    private static final String processName;

    static {
        processName = decode("");
        String[] nn = new String[5];
        nn[0] = decode("");
        nn[1] = decode("");
        nn[2] = decode("");
        nn[3] = decode("");
        nn[4] = decode("");
        stateNames = nn;
    }

    // Strings are stored XOR-encoded and decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public GeneralReview() {
        super(stateNames);
    }

    /** Obtains the name of this review process.
    */
    @Override
    public String getProcessName() {
        return processName;
    }

    /** The index of the none state.
    */
    public static int getNoneStateIndex() { return 0; }
    /** The index of the accepted state.
    */
    public static int getAcceptedStateIndex() { return 1; }
    /** The index of the rejected state.
    */
    public static int getRejectedStateIndex() { return 2; }
    /** The index of the cancelled state.
    */
    public static int getCancelledStateIndex() { return 3; }
    /** The index of the completed state.
    */
    public static int getCompletedStateIndex() { return 4; }

    private static String[] stateNames;
}
