/*
 * Shows Swing dialogs for script calls: confirm dialogs that map script-style message and option
 * codes to JOptionPane constants and back, and text prompts that return the typed text or null. It
 * also opens http or https links in the desktop browser and builds a mailto URI for the desktop
 * mail client. All shown text, layout constraints and URI pieces come from the static string
 * table, which a static initializer fills once when the class loads. Instances hold title, name,
 * maxItems and label plus a counter. Each constructor sets those fields and then calls chooseMode,
 * so the label chosen from the ParserState flags is the one that stays.
 */
package org.jpedal.objects.javascript;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jpedal.parser.ParserState;
import org.jpedal.utils.TextLookup;

public class JsDialogs {

    /**
     * Script-side message codes; showOptionDialog maps 0 to 3 onto JOptionPane icons, and any
     * other value gets a plain message.
     */
    private static final int MESSAGE_ERROR = 0;
    private static final int MESSAGE_WARNING = 1;
    private static final int MESSAGE_QUESTION = 2;
    private static final int MESSAGE_PLAIN = 3;

    /**
     * Script-side button layouts; any value outside 0 to 3, such as the -1 passed by the
     * two-argument overload, gets OK and Cancel buttons.
     */
    private static final int OPTION_DEFAULT = 0;
    private static final int OPTION_OK_CANCEL = 1;
    private static final int OPTION_YES_NO = 2;
    private static final int OPTION_YES_NO_CANCEL = 3;

    /**
     * Codes returned to the script, which replace JOptionPane's own result values.
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_CANCEL = 2;
    private static final int RESULT_NO = 3;
    private static final int RESULT_YES = 4;

    public final static boolean DEBUG = false;

    /**
     * Running number handed out by nextNumber; the no-argument constructor leaves it at 0.
     */
    private int counter;

    //description
    public String title;
    public String name;
    public int maxItems;
    public String label;

    public static void handle3(Object p1, Object p2, Object p3) {
    }

    /**
     * Blocks until the user answers, then translates the JOptionPane result into a RESULT_ code.
     * For example, messageType 1 with optionType 2 shows a warning with Yes and No buttons, and
     * pressing Yes returns 4.
     */
    public static int showOptionDialog(String message, int messageType, int optionType, String title) {

        int icon;
        int opt;
        switch (messageType) {
            case MESSAGE_ERROR:
                icon = JOptionPane.ERROR_MESSAGE;
                break;
            case MESSAGE_WARNING:
                icon = JOptionPane.WARNING_MESSAGE;
                break;
            case MESSAGE_QUESTION:
                icon = JOptionPane.QUESTION_MESSAGE;
                break;
            case MESSAGE_PLAIN:
                icon = JOptionPane.PLAIN_MESSAGE;
                break;
            default:
                icon = JOptionPane.PLAIN_MESSAGE;
                break;
        }

        switch (optionType) {
            case OPTION_DEFAULT:
                opt = JOptionPane.DEFAULT_OPTION;
                break;
            case OPTION_OK_CANCEL:
                opt = JOptionPane.OK_CANCEL_OPTION;
                break;
            case OPTION_YES_NO:
                opt = JOptionPane.YES_NO_OPTION;
                break;
            case OPTION_YES_NO_CANCEL:
                opt = JOptionPane.YES_NO_CANCEL_OPTION;
                break;
            default:
                opt = JOptionPane.OK_CANCEL_OPTION;
                break;
        }

        // A null or empty title falls back to a table string, so the dialog never has a blank
        // caption.
        if (title == null || title.length() <= 0)
            title = strings[20];


        int response = JOptionPane.showConfirmDialog(null, message, title, opt, icon);


        switch (response) {
            case JOptionPane.NO_OPTION:
                response = RESULT_NO;
                break;
            // JOptionPane uses the same value for Yes and OK, so the option type decides which
            // code the script gets: 4 for the yes/no layouts and 1 for the others.
            case JOptionPane.YES_OPTION:

                if (optionType == OPTION_YES_NO || optionType == OPTION_YES_NO_CANCEL)
                    response = RESULT_YES;
                else
                    response = RESULT_OK;

                break;
            case JOptionPane.CANCEL_OPTION:
                response = RESULT_CANCEL;
                break;
            // Closing the window counts as the mildest answer for each layout: OK (1) when there
            // is only one button, No (3) for yes/no, and Cancel (2) for the rest.
            case JOptionPane.CLOSED_OPTION:
                if (opt == JOptionPane.DEFAULT_OPTION)
                    response = RESULT_OK;
                else if (opt == JOptionPane.YES_NO_OPTION)
                    response = RESULT_NO;
                else
                    response = RESULT_CANCEL;
                break;
        }
        return response;
    }

    public static int showOptionDialog(String message, int messageType, int optionType) {
        return showOptionDialog(message, messageType, optionType, null);
    }

    public static int showOptionDialog(String message, int messageType) {
        return showOptionDialog(message, messageType, -1, null);
    }

    /**
     * The extra arguments are accepted so that longer script calls still resolve, and they have no
     * effect.
     */
    public static int showOptionDialog(String message, int messageType, int optionType, String title, Object extra, Object extra2) {
        return showOptionDialog(message, messageType, optionType, title);
    }

    public static int showOptionDialog(String message, int messageType, int optionType, String title, Object extra) {
        return showOptionDialog(message, messageType, optionType, title);
    }

    /**
     * Filled only by the static initializer and indexed by fixed positions throughout the class,
     * so its entries must not be reordered.
     */
    final private static String[] strings;

    //%%%%%%%%%%%%%% dialogs
    public static String askText(String message, String title, String defaultText, boolean isPassword, String altText) {
        BorderLayout layout = new BorderLayout();
        layout.setHgap(5);
        JPanel panel = new JPanel(layout);
        JLabel text = new JLabel(message);
        JTextField txtField;

        // A password field hides the typed characters, and getText still returns them.
        if (isPassword)
            txtField = new JPasswordField();
        else
            txtField = new JTextField();
        if (defaultText != null)
            txtField.setText(defaultText);

        if (title == null)
            title = strings[14];

        panel.add(text, strings[17]);

        if (altText != null) {
            JLabel altTxt = new JLabel(altText);
            panel.add(altTxt, strings[13]);
        }

        panel.add(txtField, strings[15]);

        String[] options = new String[]{strings[18], strings[16]};
        // With custom options, showOptionDialog returns the index of the pressed button, or -1
        // when the window is closed, so only index 0 counts as accepted.
        int resultJOption = JOptionPane.showOptionDialog(null, panel, title,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                null, options, options[0]);
        String resultText = null;

        if (resultJOption == 0)
            resultText = txtField.getText();

        return resultText;
    }

    public static String askText(String message, String title, String defaultText, boolean isPassword) {
        return askText(message, title, defaultText, isPassword, null);
    }

    public static String askText(String message, String title, String defaultText) {
        return askText(message, title, defaultText, false, null);
    }

    public static String askText(String message, String title) {
        return askText(message, title, null, false, null);
    }

    public static String askText(String message) {
        return askText(message, null, null, false, null);
    }

    /**
     * Returns JOptionPane's raw result: 0 when OK is pressed and -1 when the window is closed, not
     * a RESULT_ code.
     */
    public static int showErrorMessage(String message) {
        int response = JOptionPane.showConfirmDialog(null, message, strings[19], JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        return response;
    }

    public static void beep2() {
        java.awt.Toolkit.getDefaultToolkit().beep();
    }

    public static void beep3(int durationOfBeep) {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Only http and https links are opened, with the scheme compared case-insensitively. Other
     * schemes and relative URLs with no scheme are ignored. A malformed string makes URI.create
     * throw IllegalArgumentException, which is printed along with any IOException from the browser
     * launch.
     */
    public static void openBrowser(String url) {
        try {
            URI uri = URI.create(url);
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
                Desktop.getDesktop().browse(uri);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void openBrowser(String url, boolean usePopups) {
        openBrowser(url);
    }

    public static void main(String[] args) {

    }

    /**
     * A missing or empty recipient ends the call before any desktop check. Otherwise a mailto URI
     * is built from the recipient, optional copy, blind copy, subject and body parts, each added
     * only when it is non-empty. If the platform cannot send mail, an error dialog is shown
     * instead.
     */
    public static void composeMail(boolean ShowDialog, String cTo, String cCc, String cBcc, String cSubject, String cMsg) {

        System.out.println(strings[3]);

        if (cTo == null || cTo.isEmpty())
            return;

        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {

            try {
                boolean containsTo = false;
                //convert possibly incorrect format
                cTo = cTo.replace(';', ',');
                String mailCommandLink = strings[9] + cTo;

                if (cCc != null && !cCc.isEmpty()) {
                    containsTo = true;
                    mailCommandLink += "";
                    cCc = cCc.replace(';', ',');
                    mailCommandLink += strings[11] + cCc;
                }
                if (cBcc != null && !cBcc.isEmpty()) {
                    if (containsTo)
                        mailCommandLink += "";
                    else {
                        containsTo = true;
                        mailCommandLink += "";
                    }
                    cBcc = cBcc.replace(';', ',');
                    mailCommandLink += strings[8] + cBcc;
                }
                if (cSubject != null && !cSubject.isEmpty()) {

                    if (containsTo)
                        mailCommandLink += "";
                    else {
                        containsTo = true;
                        mailCommandLink += "";
                    }

                    // URLEncoder encodes spaces as '+', so each '+' is then replaced with a table
                    // string. A literal '+' typed by the user is already encoded as %2B, so "a b"
                    // becomes "a+b" before the replacement and user plus signs stay untouched.
                    cSubject = URLEncoder.encode(cSubject, "UTF-8").replace("+", strings[5]);
                    mailCommandLink += strings[6] + cSubject;
                }
                if (cMsg != null && !cMsg.isEmpty()) {

                    if (containsTo)
                        mailCommandLink += "";
                    else
                        mailCommandLink += "";

                    cMsg = URLEncoder.encode(cMsg, "UTF-8").replace("+", strings[4]);
                    mailCommandLink += strings[7] + cMsg;

                }

                // URI.create rejects characters that are illegal in a URI, which can come from the
                // unencoded address parts. That IllegalArgumentException is caught and printed,
                // just like the UnsupportedEncodingException and IOException cases.
                URI uriMailTo = URI.create(mailCommandLink);
                Desktop.getDesktop().mail(uriMailTo);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            String message = strings[10];
            showErrorMessage(message);
        }
    }

    public static void composeMail(boolean ShowDialog, String cTo, String cCc, String cBcc, String cSubject) {
        composeMail(ShowDialog, cTo, cCc, cBcc, cSubject, null);
    }

    public static void composeMail(boolean ShowDialog, String cTo, String cCc, String cBcc) {
        composeMail(ShowDialog, cTo, cCc, cBcc, null, null);
    }

    public static void composeMail(boolean ShowDialog, String cTo, String cCc) {
        composeMail(ShowDialog, cTo, cCc, null, null, null);
    }

    public static void composeMail(boolean ShowDialog, String cTo) {
        composeMail(ShowDialog, cTo, null, null, null, null);
    }

    //%%%%%%%%%%%%%%%%%%% debugging methods %%%%%%%%%%%%%%
    public static void logClassName(Object className) {
        System.out.println(strings[12]);
        System.out.println(className.getClass().getSimpleName());
    }

    /**
     * The flags are checked in order, so when both ParserState modes are set, the primary label
     * wins.
     */
    private void chooseMode() {

        if (ParserState.primaryMode)
            this.label = strings[23];
        else if (ParserState.secondaryMode)
            this.label = strings[22];
        else
            this.label = strings[21];
    }

    public static void noOp() {
    }

    //	constructor for no param
    public JsDialogs() {

        //description
        this.title = strings[24];
        this.name = strings[26];
        this.maxItems = 10;
        this.label = strings[25];

        chooseMode();
    }

    //  constructor for int param
    public JsDialogs(int numberToAssign) {

        //description
        this.title = strings[2];
        this.name = strings[0];
        this.maxItems = 10;
        this.label = strings[1];

        //generic
        this.counter = numberToAssign;

        chooseMode();
    }

    //	methods
    public int nextNumber() {
        return this.counter++;
    }

    public void resetNumber() {
        this.counter = 0;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static String resolveQuotedName(String parentObjectName, String childObjectName) {

        String result = "";

        if (parentObjectName.equals(strings[29])) {

            if (childObjectName.equals(strings[41])) {
                result = TextLookup.lookup(strings[38]);
            }
            else if (childObjectName.equals(strings[27])) {
                result = TextLookup.lookup(strings[28]);
            }
            else if (childObjectName.equals(strings[46])) {
                result = TextLookup.lookup(strings[33]);
            }
            else if (childObjectName.equals(strings[40])) {
                result = TextLookup.lookup(strings[30]);
            }
            else if (childObjectName.equals(strings[34])) {
                result = TextLookup.lookup(strings[36]);
            }
            else if (childObjectName.equals(strings[44])) {
                result = TextLookup.lookup(strings[39]);
            }
            else if (childObjectName.equals(strings[43])) {
                result = TextLookup.lookup(strings[32]);
            }
            else if (childObjectName.equals(strings[31])) {
                result = TextLookup.lookup(strings[37]);
            }
            else if (childObjectName.equals(strings[42])) {
                return strings[47];
            }
            else if (childObjectName.equals(strings[45])) {
                result = TextLookup.lookup(strings[35]);
            }
        }

        return '"' + result + '"';
    }

    static {
        // Holds one entry for each of the 48 table slots, so its length must stay equal to the
        // size of b.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] b = new String[48];

        // each entry is XOR-decoded with a repeating five value key
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;

            do {
                int key;
                // The key cycles through five values by character position: position 0 uses 53,
                // position 6 uses 110 (6 % 5 is 1), and so on. XOR with the same key restores the
                // input, so the same loop both encodes and decodes.
                switch (i % 5) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 38;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[i] ^= key;
                i++;
            } while (i < chars.length);

            // Interning makes equal table strings share one instance.
            b[index] = new String(chars).intern();
        }

        // The table is assigned only after every entry is built, so no method sees a partly filled
        // array.
        strings = b;
    }
}
