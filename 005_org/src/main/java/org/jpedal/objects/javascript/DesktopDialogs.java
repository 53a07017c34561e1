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

import org.jpedal.parser.ParserOptions;
import org.jpedal.utils.LogUtils;

public class DesktopDialogs {

    private static final int MESSAGE_PLAIN = 0;
    private static final int MESSAGE_INFO = 1;
    private static final int MESSAGE_QUESTION = 2;
    private static final int MESSAGE_WARNING = 3;

    private static final int BUTTON_DEFAULT = 0;
    private static final int BUTTON_YES_NO = 1;
    private static final int BUTTON_YES_NO_CANCEL = 2;
    private static final int BUTTON_OK_CANCEL = 3;

    private static final int RESULT_YES = 1;
    private static final int RESULT_NO = 2;
    private static final int RESULT_CANCEL = 3;
    private static final int RESULT_OTHER = 4;

    public static final boolean ENABLED = false;

    /* Internal counter */
    private int counter;


    /* Empty stub methods */

    public static void placeholder(Object stream, Object doc, Object globalUserBuffer) { };

    public static void stub() { };




    /* Initialize StatusText */
    private void initStatusText(){

        if(ParserOptions.isMac) {
            statusText = strings[1];
        }else if(ParserOptions.isWindows){
            statusText = strings[2];
        }else{
            statusText = strings[0];}

    }

    /**
     * Shows a confirmation dialog and maps the chosen button to a result code.
     * @param message what to show in the popup
     * @param iconType 0 (error), 1 (warning), 2 (question), 3 (plain)
     * @param buttonType 0 (ok), 1 (ok-cancel), 2 (yes-no), 3 (yes-no-cancel)
     * @param title what to show in title bar, a default if none
     * @return int number for the response
     */
    public static int showConfirm(final String message, final int iconType, final int buttonType, final String title) {

        int icon;
        switch (iconType) {
            case 0: icon = JOptionPane.ERROR_MESSAGE; break;
            case 1: icon = JOptionPane.WARNING_MESSAGE; break;
            case 2: icon = JOptionPane.QUESTION_MESSAGE; break;
            case 3: icon = JOptionPane.PLAIN_MESSAGE; break;
            default: icon = JOptionPane.PLAIN_MESSAGE; break;
        }

        int options;
        switch (buttonType) {
            case 0: options = JOptionPane.DEFAULT_OPTION; break;
            case 1: options = JOptionPane.OK_CANCEL_OPTION; break;
            case 2: options = JOptionPane.YES_NO_OPTION; break;
            case 3: options = JOptionPane.YES_NO_CANCEL_OPTION; break;
            default: options = JOptionPane.OK_CANCEL_OPTION; break;
        }

        String effective_title = title;

        if (effective_title == null || effective_title.length() <= 0) {
            effective_title = strings[4];
        }

        int result = JOptionPane.showConfirmDialog(null,
                message, effective_title,
                options, icon);

        switch (result) {
            case JOptionPane.CLOSED_OPTION:
                if (options == JOptionPane.DEFAULT_OPTION) {
                    result = 1;
                } else if (options == JOptionPane.YES_NO_OPTION) {
                    result = 3;
                } else {
                    result = 2;
                }
                break;
            case JOptionPane.YES_OPTION:
                if (buttonType != 2 && buttonType != 3) {
                    result = 1;
                } else {
                    result = 4;
                }
                break;
            case JOptionPane.NO_OPTION:
                result = 3;
                break;
            case JOptionPane.CANCEL_OPTION:
                result = 2;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Shortcut
     */
    public static int showConfirm(final String message, final int iconType, final int buttonType) {
        return showConfirm(message, iconType, buttonType, null);
    }

    /**
     * Shortcut
     */
    public static int showConfirm(final String message, final int iconType) {
        return showConfirm(message, iconType, -1, null);
    }

    /**
     *
     * @param cMsg the message
     * @param nIcon "specifies the icon type: 0 (error), 1 (warning), 2 (question), 3 (status)"
     * @param nType "specifies the button group to display: 0 (ok), 1 (ok-cancel), 2 (yes-no), 3 (yes-no-cancel)"
     * @param cTitle the title
     * @param cAnswer not used
     * @param cExtra not used
     * @return int number for the response
     */
    public static int showConfirm(final String cMsg, final int nIcon, final int nType,
                                  final String cTitle, final Object cAnswer, final Object cExtra) {

        return showConfirm(cMsg, nIcon, nType, cTitle);

    }

    /**
     *
     * @param cMsg the message
     * @param nIcon "specifies the icon type: 0 (error), 1 (warning), 2 (question), 3 (status)"
     * @param nType "specifies the button group to display: 0 (ok), 1 (ok-cancel), 2 (yes-no), 3 (yes-no-cancel)"
     * @param cTitle the title
     * @param cAnswer not used
     * @return int number for the response
     */
    public static int showConfirm(final String cMsg, final int nIcon, final int nType,
                                  final String cTitle, final Object cAnswer) {
        return showConfirm(cMsg, nIcon, nType, cTitle);
    }

    /**
     * Asks for a value in an input field and returns it, or null if the first option was not chosen
     */
    public static String showInput(final String question, final String mainLabel,
                                   final String initialValue, boolean isPassword, final String optionalLabel) {

        final BorderLayout layout = new BorderLayout();
        layout.setHgap(5);
        final JPanel myPanel = new JPanel(layout);

        final JLabel label1 = new JLabel(question);
        final JTextField field1;
        if (isPassword) field1 = new JPasswordField();
        else field1 = new JTextField();
        if (initialValue != null) field1.setText(initialValue);

        final String newQuestion = mainLabel != null ? mainLabel : strings[43];

        myPanel.add(label1, strings[42]);
        if (optionalLabel != null) myPanel.add(new JLabel(optionalLabel), strings[46]);
        myPanel.add(field1, strings[45]);

        final String[] options = new String[]{strings[41], strings[44]};

        final int option =
                JOptionPane.showOptionDialog(null, myPanel,
                        newQuestion,
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.PLAIN_MESSAGE,
                        null, options, options[0]);
        if (option == 0) // first option chosen
        {
            return field1.getText();
        }

        return null;
    }

    /**
     * Shortcut
     */
    public static String showInput(final String question, final String mainLabel,
                                   final String initialValue, boolean isPassword) {
        return showInput(question, mainLabel, initialValue, isPassword, null);
    }

    /**
     * Shortcut
     */
    public static String showInput(final String question, final String mainLabel, final String initialValue) {
        return showInput(question, mainLabel, initialValue, false, null);
    }

    /**
     * Shortcut
     */
    public static String showInput(final String question, final String mainLabel) {
        return showInput(question, mainLabel, null, false, null);
    }

    /**
     * Shortcut
     */
    public static String showInput(final String question) {
        return showInput(question, null, null, false, null);
    }

    /**
     *
     * @return the option chosen in the confirm dialog
     */
    public static int showYesNo(final String Q){

        final int n = JOptionPane.showConfirmDialog(
                null,
                Q,
                strings[47],
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE);

        return n;

    }

    /**
     * Beep #1
     */
    public static void beep2() {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Beep #2
     */
    public static void beep3(int duration) {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * @param path hyper link, the url we want to open
     */
    public static void openUrl(final String path) {
        try {
            final URI uri = URI.create(path);
            final String scheme = uri.getScheme();
            if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
                Desktop.getDesktop().browse(uri);
        } catch (final IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut overloaded
     */
    public static void openUrl(final String path, boolean newWindow) {
        openUrl(path);
    }

    /**
     * Empty stub
     */
    public static void ignoreValues(final String[] values) {
    }

    /**
     * Sends an outgoing email message by opening the typical "compose email" window in the default email client.
     *
     * @param bAskToSend not used
     * @param cTo the recipients; nothing is sent if not specified
     * @param cCc If not specified, then the Cc field remains blank.
     * @param cBcc If not specified, then the Bcc field remains blank.
     * @param cSubject If not specified, then the Subject field remains blank.
     * @param cMsg If not specified, then the body of the message remains blank.
     */
    public static void sendMail(final boolean bAskToSend, String cTo, String cCc, String cBcc, String cSubject, String cMsg) {

        System.out.println(strings[11]);


        try {

            if (cTo == null) {
                return;
            } else if (cTo.isEmpty()) {
                return;
            }

            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {

                cTo = cTo.replace(';', ',');
                String body = strings[15] + cTo;

                // whether a parameter has already been appended
                boolean isCcOrBcc = false;

                if ( cCc != null ) {
                    if ( !cCc.isEmpty() ) {

                        isCcOrBcc = true;
                        body = body + "";
                        cCc = cCc.replace(';', ',');
                        body = body + strings[8] + cCc;
                    }
                }

                if ( cBcc != null ) {
                    if ( !cBcc.isEmpty() ) {

                        if ( !isCcOrBcc ) {
                            isCcOrBcc = true;
                            body = body + "";
                        } else {
                            body = body + "";
                        }
                        cBcc = cBcc.replace(';', ',');
                        body = body + strings[16] + cBcc;
                    }
                }

                if ( cSubject != null ) {
                    if ( !cSubject.isEmpty() ) {

                        if ( !isCcOrBcc ) {
                            isCcOrBcc = true;
                            body = body + "";
                        } else {
                            body = body + "";
                        }

                        body = body + strings[10] + URLEncoder.encode(cSubject, "UTF-8").replace("+", strings[14]);
                    }
                }

                if ( cMsg != null ) {
                    if ( !cMsg.isEmpty() ) {

                        if ( !isCcOrBcc ) {
                            body = body + "";
                        } else {
                            body = body + "";
                        }
                        body = body + strings[9] + URLEncoder.encode(cMsg, "UTF-8").replace("+", strings[12]);
                    }
                }

                final URI uri = URI.create(body);
                Desktop.getDesktop().mail(uri);

            } else {
                showYesNo(strings[13]);
            }
        } catch (final IOException | IllegalArgumentException ex) {
            ex.printStackTrace();
        }


    }

    /**
     * shortcut
     */
    public static void sendMail(final boolean bAskToSend, final String cTo, final String cCc, final String cBcc, final String cSubject) {
        sendMail(bAskToSend, cTo, cCc, cBcc, cSubject, null);
    }

    /**
     * shortcut
     */
    public static void sendMail(final boolean bAskToSend, final String cTo, final String cCc, final String cBcc) {
        sendMail(bAskToSend, cTo, cCc, cBcc, null, null);
    }

    /**
     * shortcut
     */
    public static void sendMail(final boolean bAskToSend, final String cTo, final String cCc) {
        sendMail(bAskToSend, cTo, cCc, null, null, null);
    }

    /**
     * shortcut
     */
    public static void sendMail(final boolean bAskToSend, final String cTo) {
        sendMail(bAskToSend, cTo, null, null, null, null);
    }

    public static void logClassName(final Object n){
        System.out.println(strings[3]);
        System.out.println(n.getClass().getSimpleName());

    }


    public String label;
    public String hint;
    public int maxLength;
    public String statusText;
    private static final String[] strings = new String[48];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        strings[37] = decode("");
        strings[38] = decode("");
        strings[39] = decode("");
        strings[40] = decode("");
        strings[41] = decode("");
        strings[42] = decode("");
        strings[43] = decode("");
        strings[44] = decode("");
        strings[45] = decode("");
        strings[46] = decode("");
        strings[47] = decode("");
    }

    /* XORs each character with a rolling five-value key; the first character is always processed */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public DesktopDialogs(final int counter)
    {
        this.label=strings[6];
        this.hint=strings[5];
        this.maxLength=10;
        this.statusText=strings[7];
        this.counter=counter;
        initStatusText();
    }



    /**
     * Returns the current counter value and increments it
     *
     * @return the counter value before incrementing
     */
    public int next() {
        return counter++;
    }

    /**
     * Reset the counter to 0
     */
    public void reset() {
        counter = 0;
    }

    public DesktopDialogs() {
        this.label=strings[17];
        this.hint=strings[18];
        this.maxLength=10;
        this.statusText=strings[19];
        initStatusText();

    }

    /**
     * @param dataSet first lookup key
     * @param year second lookup key
     * @return the value found for the keys, in double quotes (empty if none)
     */
    public static String lookupValue(final String dataSet, final String year){

        String ret="";
        if(dataSet.equals(strings[36])) {

            if(year.equals(strings[22])) {

                ret = LogUtils.convert(strings[40]);
            } else if(year.equals(strings[25])) {

                ret = LogUtils.convert(strings[33]);
            }else if(year.equals(strings[31])) {

                ret = LogUtils.convert(strings[23]);
            }else if(year.equals(strings[28])) {

                ret = LogUtils.convert(strings[21]);
            }else if(year.equals(strings[20])) {

                ret = LogUtils.convert(strings[37]);
            }else if(year.equals(strings[24])) {

                ret = LogUtils.convert(strings[38]) ;
            }else if(year.equals(strings[35])) {

                ret= LogUtils.convert(strings[27]);
            }else if(year.equals(strings[30])) {

                ret= LogUtils.convert(strings[32]);
            }else if(year.equals(strings[34])) {

                return strings[29];
            }else if(year.equals(strings[26])){

                ret=LogUtils.convert(strings[39]) ;
            }

        }

        return '"'+ret+'"';
    }

}
