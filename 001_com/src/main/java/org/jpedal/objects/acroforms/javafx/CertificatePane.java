/*
 * A JavaFX pane that shows a signature's subject, issuer, signing date and reason in read-only
 * text fields, next to a details button and a close button. The constructor builds the controls.
 * fillFields then writes the caller's subject, issuer and reason, plus a reformatted date read
 * from the dictionary given to the constructor. The details button is enabled only when that
 * dictionary holds certificate bytes. Pressing it parses them as an X.509 certificate and passes
 * its fields, hex dumps and two digests to a CertificateDialog. The four text fields are static,
 * so they are shared by every instance, and label texts come from a table decoded once at class
 * load.
 */
package org.jpedal.objects.acroforms.javafx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.utils.DebugUtils;

/**
 * Shows the details of a signature, with a button to view its certificate.
 */
public class CertificatePane extends Pane{

    private final Stage stage;
    private final PdfDictionary dataSource;

    /**
     * Shared by every instance; buildLayout assigns new controls, so fillFields on any pane writes
     * to the fields of the pane built most recently.
     */
    private static TextField subjectField, issuerField, dateField, reasonField;

    /**
     * Label, button, date-format, algorithm and log texts, looked up by index in buildLayout,
     * showCertificateDialog and toHex.
     */
    private static final String[] strings;

    static {
        // Entries are decoded in order, so an entry's position here is the index callers use in
        // strings.
        final String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }

        // Makes the fields non-null from class load, before any pane exists.
        subjectField = new TextField();
        issuerField = new TextField();
        dateField = new TextField();
        reasonField = new TextField();
    }

    /**
     * XOR decoding of the stored texts.
     */
    private static String decode(final String encoded) {
        // toCharArray returns a copy; each character is XORed with one of five keys chosen by its
        // position modulo 5, so the key pattern repeats every five characters, and interning makes
        // equal results share one instance.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Fills in the signature fields, taking the date from the signature dictionary.
     */
    public void fillFields(final String subject, final String issuer, final String reason) {
        subjectField.setText(subject);
        issuerField.setText(issuer);
        // The date is read from the signature dictionary under key 29, not passed in; a null value
        // becomes an empty builder.
        final String XXXX = dataSource.getStringValue(29);
        //remove the D: prefix and add separators to the date and time
        final StringBuilder sb = new StringBuilder(XXXX == null ? "" : XXXX);
        // delete clamps its end to the length, so text shorter than two characters just becomes
        // empty; each guarded insert shifts the rest, so positions include separators already
        // added: D:20100813154026+01'00' becomes 2010/08/13 15:40:26 +01'00'.
        sb.delete(0, 2);
        if (sb.length() > 4) sb.insert(4, '/');
        if (sb.length() > 7) sb.insert(7, '/');
        if (sb.length() > 10) sb.insert(10, ' ');
        if (sb.length() > 13) sb.insert(13, ':');
        if (sb.length() > 16) sb.insert(16, ':');
        // Uses >= so a result of exactly 19 characters still gets the trailing space; shorter text
        // stops after the last separator that fits.
        if (sb.length() >= 19) sb.insert(19, ' ');
        dateField.setText(sb.toString());
        reasonField.setText(reason);
    }

    /**
     * Keeps the stage for the close button and the dictionary for the date and certificate
     * lookups, then builds the controls.
     */
    public CertificatePane(final Stage stage, final PdfDictionary dataSource) {
        this.stage = stage;
        this.dataSource = dataSource;
        buildLayout();
    }

    private void buildLayout() {

        final Label reasonLabel = new Label();
        final Label subjectLabel = new Label();
        final Label issuerLabel = new Label();
        final Label dateLabel = new Label();
        final Button detailsButton = new Button();
        final Button closeButton = new Button();

        // Replaces the shared static fields, so from here on fillFields updates this pane's
        // controls.
        reasonField = new TextField();
        subjectField = new TextField();
        issuerField = new TextField();
        dateField = new TextField();

        //set text for controls which are static
        reasonLabel.setText(strings[1]);
        subjectLabel.setText(strings[5]);
        issuerLabel.setText(strings[4]);
        dateLabel.setText(strings[0]);
        closeButton.setText(strings[3]);
        detailsButton.setText(strings[2]);

        reasonField.setEditable(false);
        issuerField.setEditable(false);
        dateField.setEditable(false);
        subjectField.setEditable(false);

        issuerField.setPrefWidth(400);

        // Without certificate bytes under this key the button stays disabled, so
        // showCertificateDialog is only reachable when the bytes existed at build time.
        if (this.dataSource.getByteArray(322257476) == null) {
            detailsButton.setDisable(true);
        } else {
            detailsButton.setOnAction((e) -> {
                showCertificateDialog();
            });
        }

        // Closes the whole stage passed to the constructor, not just this pane.
        closeButton.setOnAction(e -> CertificatePane.this.stage.close());

        final VBox labelsBox = new VBox(20);
        labelsBox.getChildren().addAll(new Node[]{subjectLabel, issuerLabel, dateLabel, reasonLabel});

        final VBox infoBox = new VBox(8);
        infoBox.getChildren().addAll(new Node[]{subjectField, issuerField, dateField, reasonField});
        infoBox.setPadding(new Insets(3, 0, 3, 0));

        // A JavaFX node has one parent, so adding reasonLabel and reasonField here removes them
        // from labelsBox and infoBox; the reason row ends up beside them instead.
        final HBox hBox = new HBox();
        hBox.getChildren().addAll(new Node[]{reasonLabel, reasonField});
        reasonField.setAlignment(Pos.BOTTOM_CENTER);
        hBox.setAlignment(Pos.BOTTOM_CENTER);
        hBox.setPadding(new Insets(0, 0, 3, 0));

        // Both buttons share one stack, with details at the top right and close at the bottom
        // right.
        final StackPane stackPane = new StackPane();
        stackPane.getChildren().addAll(new Node[]{detailsButton, closeButton});
        StackPane.setAlignment(closeButton, Pos.BOTTOM_RIGHT);
        StackPane.setAlignment(detailsButton, Pos.TOP_RIGHT);

        final HBox mainBox = new HBox(3);
        mainBox.getChildren().addAll(new Node[]{labelsBox, infoBox, hBox, stackPane});
        getChildren().add(mainBox);

    }

    private void showCertificateDialog() {

        // Any parse, cast or digest failure below skips setValues, so the dialog is left unfilled.
        final Stage certStage = new Stage();
        //create dialog
        final CertificateDialog certDialog = new CertificateDialog(certStage);

        try {

            final byte[] certData = dataSource.getByteArray(322257476);
            final InputStream bais = new ByteArrayInputStream(certData);
            final CertificateFactory certFactory = CertificateFactory.getInstance(strings[9]);
            // The cast needs the factory for strings[9] to return an X509Certificate; otherwise
            // the ClassCastException lands in the catch.
            final X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(bais);
            bais.close();

            final DateFormat sdf = new SimpleDateFormat(strings[8]);
            final Date startDate = certificate.getNotBefore();
            final Date endDate = certificate.getNotAfter();

            // Public key and certificate encodings become spaced hex; both thumbprints digest the
            // original stored bytes, not the re-encoded certificate.
            final String publicKey = toHex(certificate.getPublicKey().getEncoded());
            final String encoded = toHex(certificate.getEncoded());
            final String thumb1Hex = toHex(digest(certData, strings[10]));
            final String thumb2Hex = toHex(digest(certData, strings[7]));
            final String finalPublicKey = certificate.getPublicKey().toString();
            // Only the first line of the key's toString is kept, or all of it if there is no
            // newline.
            final int PublicKeyLineBreak = finalPublicKey.indexOf('\n');
            String finalPublicKeyString = finalPublicKey;
            if (PublicKeyLineBreak != -1) {
                finalPublicKeyString = finalPublicKey.substring(0, PublicKeyLineBreak);
            }

            // The first value comes from the signature dictionary under key 506543413, the rest
            // from the parsed certificate.
            certDialog.setValues(dataSource.getStringValue(506543413), certificate.getVersion(),
                    certificate.getSigAlgName(),
                    certificate.getSubjectX500Principal().toString(),
                    certificate.getIssuerX500Principal().toString(),
                    certificate.getSerialNumber(), sdf.format(startDate), sdf.format(endDate),
                    finalPublicKeyString, publicKey, encoded, thumb1Hex, thumb2Hex);

        } catch (final Exception e) {
            // Failures are logged only in debug mode and are otherwise dropped.
            if (DebugUtils.isDebugEnabled()) {
                DebugUtils.log(strings[11] + e.getMessage());
            }
        }

    }

    /**
     * An unknown algorithm name throws NoSuchAlgorithmException, which showCertificateDialog
     * catches.
     */
    private static byte[] digest(final byte[] input, final String algorithm) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(input);
        return md.digest();
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, so n bytes give 3n characters.
     * Integer.toHexString sign-extends, so -1 yields ffffffff. A result starting with the
     * strings[6] prefix loses its first six characters, which leaves two digits of an eight-digit
     * value. A one-digit result such as a for 10 is padded to 0A.
     */
    private static String toHex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : bytes) {
            final String inHex = Integer.toHexString(b);
            String usedValue;
            if (inHex.startsWith(strings[6])) {
                usedValue = inHex.substring(6, inHex.length());
            } else if (inHex.length() == 1) {
                usedValue = '0' + inHex;
            } else {
                usedValue = inHex;
            }
            sb.append(usedValue.toUpperCase()).append(' ');
        }
        return sb.toString();
    }
}
