/*
 * Converts one PDF file, or each PDF file directly inside a directory, into HTML form output using
 * a PDFtoHTML5Converter. The optional third argument is used as the document password. main checks
 * the argument count and prints usage when it is wrong. Otherwise it either loops over the
 * directory's entries or converts the single file, calling convert once per file.
 */
package org.jpedal.examples.html;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JOptionPane;

import org.jpedal.PdfDecoderServer;
import org.jpedal.exception.PdfException;
import org.jpedal.render.output.FormViewerOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;
import org.jpedal.render.output.html.HTMLDisplay;

/**
 * Command line entry point that converts a PDF file, or a directory of PDF files,
 * to HTML forms.
 */
public final class FormVu {

    /**
     * Only the static methods are used, so no instance is ever created.
     */
    private FormVu() {

    }

    public static void main(final String[] args) {

        final int count = args.length;

        // With no arguments the version and a usage hint are printed, and a dialog is also shown
        // when a display is available. Execution then continues into the failure branch below,
        // because 0 is neither 2 nor 3.
        if (args.length == 0) {

            System.out.println("Software version is " + HTMLDisplay.HTMLversion);
            String message = "This code needs to be run from the command line see \n https://support.vendor.example/formvu/tutorials/running-formvu-from-the-command-line";
            System.out.println(message);

            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(null, message);
            }
        }

        // Only 2 or 3 arguments are accepted. For example, 1 or 4 arguments echo what was entered,
        // print the usage text and exit with status 0.
        final boolean failed = count != 2 && count != 3;

        if (failed) {
            PdfDecoderServer.showExpiry();

            System.out.println();
            if (count != 0) {
                System.out.println("wrong number of arguments entered");

                StringBuilder arguments = new StringBuilder();

                for (String arg : args) {
                    arguments.append(arg).append('\n');
                }

                System.out.println("you entered:\n" + arguments + "as the arguments");
            }

            showCommandLineValues();

            System.exit(0);
        } else {
            final File pdfFile = new File(args[0]);
            final File outputDir = new File(args[1]);

            if (pdfFile.isDirectory()) {

                // listFiles returns null when the directory cannot be read. Only top-level entries
                // are visited. Names are matched case-insensitively, so "A.PDF" is converted,
                // while hidden names such as ".a.pdf" are skipped.
                final File[] list = pdfFile.listFiles();

                if (list != null) {
                    for (final File file : list) {

                        String fileName = file.getName();
                        if (fileName.toLowerCase().endsWith(".pdf") && !fileName.startsWith(".")) {
                            convert(args, file, outputDir);
                        }
                    }
                }
            } else {
                convert(args, pdfFile, outputDir);
            }
        }
    }

    private static void convert(final String[] args, final File input, final File output) {

        // A new converter with fresh option objects is built for each file, so no settings carry
        // over from one file to the next.
        final PDFtoHTML5Converter converter = new PDFtoHTML5Converter(input, output, new HTMLConversionOptions(), new FormViewerOptions());

        if (args.length > 2) {
            converter.setPassword(args[2]);
        }

        // A PdfException is only printed, so one failing file does not stop the rest of a
        // directory from converting.
        try {
            converter.convert();
        } catch (final PdfException e) {
            System.out.println(e.getMessage());
        }
    }

    private static void showCommandLineValues() {
        System.out.println("Example takes 2 or 3 parameters");

        System.out.println("Value 1 is the file name or directory of PDF files to process");
        System.out.println("Value 2 is the path to write out HTML and directories and must end with / or \\ character)");
        System.out.println("Value 3 (optional) password for PDF file");
    }


}
