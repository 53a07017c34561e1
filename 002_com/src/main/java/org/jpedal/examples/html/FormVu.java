package org.jpedal.examples.html;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JOptionPane;

import org.jpedal.PdfDecoderServer;
import org.jpedal.exception.PdfException;
import org.jpedal.formvu.FormVuHelper;
import org.jpedal.render.output.FormViewerOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;
import org.jpedal.render.output.html.HTMLDisplay;

/**
 * JPedal / PDFtoHTML5 Example which converts command line parameters into HTML5.
 * <br><br>
 * Optional parameters are noted in []
 * <br><br>
 * <b>Example Usage:</b><br>
 * java org.jpedal.examples.html.FormVu  [pdf path/Directory of PDFs]  [HTML Output Directory] [Password]
 *
 * @see PDFtoHTML5Converter
 */
public final class FormVu {
    
    /** sets the FormVu flags before any conversion */
    static {
        FormVuHelper.setFlags();
    }
    
    /** Private constructor stops instantiation */
    private FormVu() {
    }
    
    /**
     * JPedal / <a href="PDFtoHTML5Converter.html">PDFtoHTML5Converter</a> Example which converts command line parameters into HTML5.
     * <br>
     */
    public static void main(String[] args) {
        
        int count = args.length;
        
        // With no arguments, this prints the version and help text, then still falls into the
        // usage branch below because zero counts as a wrong number of arguments.
        if (args.length == 0) {
            
            System.out.println("Software version is " + HTMLDisplay.HTMLversion);

            String message = "This code needs to be run from the command line see \n https://support.example/formvu/tutorials/running-formvu-from-the-command-line";
            System.out.println(message);
            
            // showMessageDialog throws HeadlessException when no display is available, so the
            // dialog is only attempted on a graphical system.
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(null, message);
            }
        }

        //convert only if 2 or 3 parameters
        boolean failed = count != 2 && count != 3;

        //show usage if wrong number of parameters
        if (failed) {
            PdfDecoderServer.showExpiry();
            System.out.println();

            // The zero-argument case already printed its own message, so the argument echo is
            // skipped for it.
            if (count != 0) {
                System.out.println("wrong number of arguments entered");
                StringBuilder arguments = new StringBuilder();
                for (String arg : args) {
                    arguments.append(arg).append('\n');
                }
                System.out.println("you entered:\n" + arguments + "as the arguments");
            }

            showCommandLineValues();

            // The process exits with status 0 even after a wrong argument count.
            System.exit(0);
        } else {

            File pdfFile = new File(args[0]);
            File outputDir = new File(args[1]);

            //if a directory specified, bulk convert
            if (pdfFile.isDirectory()) {
                File[] list = pdfFile.listFiles();
                // listFiles returns null on an I/O error, in which case nothing is converted and
                // nothing is reported.
                if (list != null) {
                    for (File file : list) {
                        String fileName = file.getName();
                        // The extension match ignores case, and dot-prefixed hidden files are
                        // skipped. Subdirectories are not searched.
                        if (fileName.toLowerCase().endsWith(".pdf") && !fileName.startsWith(".")) {
                            convert(args, file, outputDir);
                        }
                    }
                }
            } else { //single file
                convert(args, pdfFile, outputDir);
            }
        }
    }
    
    /**
     * Convert the received PDF file to a HTML5 Document
     *
     * @param args Command line arguments passed in
     * @param input PDF file to generate the HTML5 Document from
     * @param output Directory where the HTML5 Document and associated files will be stored
     */
    private static void convert(final String[] args, final File input, final File output) {
        // Converts the PDF to HTML5 with default HTML and form viewer options
        PDFtoHTML5Converter converter = new PDFtoHTML5Converter(input, output, new HTMLConversionOptions(), new FormViewerOptions());

        //Set the Password if one was passed in
        if (args.length > 2) {
            // In a directory run, this one password is applied to every file.
            converter.setPassword(args[2]);
        }

        //Launch the Conversion
        try {
            // A PdfException is only printed, so a batch continues with the next file. Unchecked
            // exceptions end the whole run.
            converter.convert();
        } catch (PdfException e) {

            //Display Any Errors
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Display the required command line arguments in the event the wrong number were passed
     */
    private static void showCommandLineValues() {
        System.out.println("Example takes 2 or 3 parameters");
        System.out.println("Value 1 is the file name or directory of PDF files to process");
        System.out.println("Value 2 is the path to write out HTML and directories and must end with / or \\ character)");
        System.out.println("Value 3 (optional) password for PDF file");
    }
}
