/*
 * Builds a small JavaFX pane that summarises a signature's certificate. It shows read-only fields
 * for name, issuer, signing time and fingerprint, with an info button and a close button. The
 * constructor stores the stage and PDF object and lays out the controls, and fillFields later puts
 * text into the fields, reading the signing time from the PDF object itself. When the PDF object
 * holds raw certificate bytes, the info button opens a CertificateViewer in a new stage, filled
 * from the parsed X509Certificate, its hex encodings and two digests of the bytes. Label texts,
 * the date pattern and algorithm names come from a string table decoded once at class load.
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
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;

/**
 * Display details of an X509 Certificate.
 */
public class CertificatePane extends Pane {

  private final Stage stage;
  private final PdfObject source;

  /**
   * Decoded once when the class loads, and each entry is used by a fixed index. The uses are label
   * and button texts, the certificate factory type, the date pattern, the two digest algorithm
   * names, a log message prefix and a prefix tested in toHex.
   */
  private static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")
  };

  /**
   * These four fields are static, so all CertificatePane instances share them. buildLayout
   * replaces them with new instances, so fillFields writes to the fields of the pane built most
   * recently.
   */
  private static TextField nameField = new TextField(),
                           issuerField = new TextField(),
                           dateField = new TextField(),
                           fingerprintField = new TextField();

  public CertificatePane(Stage stage, PdfObject pdfObject){

    this.stage = stage;
    this.source = pdfObject;
    buildLayout();

  }

  /**
   * XOR-decodes an embedded string.
   */
  private static String decode(String text){
    // Each char is XORed with one of five keys, picked by its index modulo 5. For example, index 7
    // uses the key for 7 % 5 = 2, which is 5.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 45;
          break;
        case 2:
          key = 5;
          break;
        case 3:
          key = 60;
          break;
        default:
          key = 43;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Builds the certificate pane. Note the *actual*
   * certificate extraction and parsing is done
   * in {@link #showDetails()}.
   */
  private void buildLayout(){

    Label nameLabel = new Label(),
          dateLabel = new Label(),
          issuerLabel = new Label(),
          fpLabel = new Label();

    Button info = new Button(),
           close = new Button();

    fingerprintField = new TextField();

    nameField = new TextField();
    issuerField = new TextField();
    dateField = new TextField();

    nameLabel.setText(strings[1]);
    dateLabel.setText(strings[6]);
    issuerLabel.setText(strings[5]);
    fpLabel.setText(strings[2]);

    close.setText(strings[4]);
    info.setText(strings[3]);

    fingerprintField.setEditable(false);
    
    issuerField.setEditable(false);
    dateField.setEditable(false);
    nameField.setEditable(false);

    issuerField.setPrefWidth(400);
    
    // The info button only gets a handler when certificate bytes exist under this key; otherwise
    // it is disabled, so showDetails is not reached from this button with null bytes.
    if(source.getByteValue(322257476)==null)
      info.setDisable(true);
    else
      info.setOnAction(event -> showDetails());
    
    close.setOnAction(event -> stage.close());

    VBox infoText = new VBox(20),
         fileName = new VBox(8);
    
    // Adding a JavaFX node to a second parent removes it from the first, so the textGroup adds
    // below move nameLabel and fingerprintField out of these boxes.
    infoText.getChildren().addAll(dateLabel, issuerLabel, fpLabel, nameLabel);
    fileName.getChildren().addAll(nameField, issuerField, dateField, fingerprintField);
    fileName.setPadding(new Insets(3, 0, 3, 0));

    HBox textGroup = new HBox();
    textGroup.getChildren().addAll(nameLabel, fingerprintField);

    fingerprintField.setAlignment(Pos.BOTTOM_CENTER);
    textGroup.setAlignment(Pos.BOTTOM_CENTER);
    textGroup.setPadding(new Insets(0, 0, 3, 0));

    StackPane buttonPanel = new StackPane();
    buttonPanel.getChildren().addAll(info, close);

    // Both buttons sit in one StackPane cell and are kept apart only by their alignments.
    StackPane.setAlignment(close, Pos.BOTTOM_RIGHT);
    StackPane.setAlignment(info, Pos.TOP_RIGHT);

    HBox group = new HBox(3);
    group.getChildren().addAll(infoText, fileName, textGroup, buttonPanel);

    getChildren().add(group);

  }

  /**
   * Open the {@link CertificateViewer} and fill
   * it with the form's certificate data
   */
  private void showDetails(){

    Stage certStage = new Stage();
    CertificateViewer viewer = new CertificateViewer(certStage);

    try{

      byte[] val = source.getByteValue(322257476);
      InputStream in = new ByteArrayInputStream(val);
      // Bytes that do not parse as a certificate throw and go to the catch, so setDetails is never
      // called on the viewer.
      X509Certificate cert = (X509Certificate)CertificateFactory.getInstance(strings[11]).generateCertificate(in);
      in.close();

      DateFormat sdf = new SimpleDateFormat(strings[10]);
      Date validFrom = cert.getNotBefore();
      Date validTo = cert.getNotAfter();

      // The two digests, stored in sha1 and md5, are taken over the raw stored bytes val, not over
      // the re-encoded certificate.
      String pubKey = toHex(cert.getPublicKey().getEncoded()),
             encodedCert = toHex(cert.getEncoded()),
             sha1 = toHex(digest(val, strings[9])),
             md5 = toHex(digest(val,strings[7])),
             algorithm = cert.getPublicKey().toString(),
             signature = source.getStringValue(506543413);

      // If the key's text contains a newline, only the text before the first newline is kept as
      // the algorithm description.
      int lineBreak = algorithm.indexOf('\n');

      if(lineBreak!=-1)
        algorithm = algorithm.substring(0, lineBreak);

      viewer.setDetails(signature, cert.getVersion(), cert.getSigAlgName(), cert.getSubjectX500Principal().toString(), cert.getIssuerX500Principal().toString(), cert.getSerialNumber(), sdf.format(validFrom), sdf.format(validTo), algorithm, pubKey, encodedCert, sha1, md5);

    }catch(Exception e){

      try{

        // Any failure while parsing, digesting or formatting is only logged, and only when logging
        // is on, as a table prefix followed by the exception message.
        if(LogWriter.isLogging())
          LogWriter.writeLog(strings[8]+e.getMessage());

      }catch(Exception ex){
        throw ex;
      }
    }
  }

  /**
   * Digest the pdf data in different hash formats
   */
  private static byte[] digest(byte[] data, String type) throws NoSuchAlgorithmException {
    // A new MessageDigest is made on each call, so no digest state carries over between calls. An
    // unknown algorithm name throws NoSuchAlgorithmException to the caller.
    final MessageDigest md = MessageDigest.getInstance(type);
    md.update(data);
    return md.digest();
  }

  /**
   * Generate hexadecimal representation of data
   */
  private static String toHex(final byte[] data) {
    final StringBuilder sb = new StringBuilder();
    for (final byte b:data) {
      // Integer.toHexString sign-extends, so a negative byte such as -1 gives eight digits
      // (ffffffff), and substring(6) leaves the low two (ff). A byte from 0 to 15 gives one digit
      // and is padded, so 10 becomes 0a.
      final String h = Integer.toHexString(b);
      if (h.startsWith(strings[0])) {
        sb.append(h.substring(6, h.length()));
      } else if (h.length() == 1) {
        sb.append('0').append(h);
      } else {
        sb.append(h);
      }
      // Every byte is followed by a space and the result is upper-cased, so {10, -1} gives "0A FF
      // " with a trailing space.
      sb.append(' ');
    }
    return sb.toString().toUpperCase();
  }

  public void fillFields(final String name,
                                final String issuer,
                                final String fingerprint){

    nameField.setText(name);
    issuerField.setText(issuer);

    // A null value becomes an empty builder. delete(0, 2) on text shorter than two characters just
    // clears what is there and does not throw.
    String time = source.getStringValue(29);

    StringBuilder timeBuild = new StringBuilder(time == null ? "" : time);
    timeBuild.delete(0, 2); // remove D:
    // Each insert shifts the characters after it, so the indices allow for earlier inserts.
    // YYYYMMDDHHmmSS becomes YYYY/MM/DD HH:mm:SS with a trailing space before any zone suffix, and
    // each insert only happens once the text reaches that index.
    if (timeBuild.length() > 4) timeBuild.insert(4, '/'); // split date YYYY/MM/DD
    if (timeBuild.length() > 7) timeBuild.insert(7, '/');
    if (timeBuild.length() > 10) timeBuild.insert(10, ' '); // separate date and time
    if (timeBuild.length() > 13) timeBuild.insert(13, ':'); // split h/m/s
    if (timeBuild.length() > 16) timeBuild.insert(16, ':');
    if (timeBuild.length() >= 19) timeBuild.insert(19, ' ');

    dateField.setText(timeBuild.toString());

    fingerprintField.setText(fingerprint);

  }

}
