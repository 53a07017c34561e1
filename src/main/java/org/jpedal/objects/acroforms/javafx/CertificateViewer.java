/*
 * Shows a certificate's details in a JavaFX window, as a grid of label and read-only text rows
 * that setDetails builds on the stage passed in.
 */
package org.jpedal.objects.acroforms.javafx;

import java.math.BigInteger;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * A window listing the fields of a signature's certificate, one row each.
 */
class CertificateViewer {

    /**
     * The stage is reused: each setDetails call replaces its scene and shows it again.
     */
    private final Stage stage;

    CertificateViewer(final Stage stage) {
        this.stage = stage;
    }

    /** fills the window with the certificate's fields and shows it */
    void setDetails(final String signature, final int version, final String algorithm, final String subject, final String issuer,
                    final BigInteger serialNumber, final String validFrom, final String validTo, final String publicKeyAlgorithm,
                    final String publicKey, final String encoded, final String sha1, final String md5) {
        final GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(6);
        // Each row pairs a caption with its value; the version and serial number are turned into
        // text, so a null serial number reads as null.
        final String[][] rows = {
                {"Signature", signature}, {"Version", String.valueOf(version)}, {"Signature algorithm", algorithm},
                {"Subject", subject}, {"Issuer", issuer}, {"Serial number", String.valueOf(serialNumber)},
                {"Valid from", validFrom}, {"Valid to", validTo}, {"Public key algorithm", publicKeyAlgorithm},
                {"Public key", publicKey}, {"Certificate", encoded}, {"SHA-1", sha1}, {"MD5", md5}};
        for (int i = 0; i < rows.length; i++) {
            final TextArea value = new TextArea(rows[i][1]);
            value.setEditable(false);
            value.setWrapText(true);
            // Values over 60 characters get three wrapped rows; shorter or null values get one.
            value.setPrefRowCount(rows[i][1] != null && rows[i][1].length() > 60 ? 3 : 1);
            grid.addRow(i, new Label(rows[i][0]), value);
        }
        stage.setTitle("Certificate");
        // The grid sits in a scroll pane inside a 600 by 500 scene, so rows that do not fit can be
        // scrolled.
        stage.setScene(new Scene(new ScrollPane(grid), 600, 500));
        stage.show();
    }
}
