/*
 * Turns a PDF, or each matching file in a folder, into one XML file per document by running an
 * XSLT transform over the DOM document that getDocument takes from the decoder. main needs exactly
 * two arguments and passes them to convertFile, which builds a converter, fixes the output folder,
 * and hands the input path to the inherited processDirectory; that calls exportFile for each file
 * found, and the decoder is closed at the end. Both constructors call initDecoder, which sets the
 * OUTLINE mode before the parent builds the decoder.
 */
package org.jpedal.examples.text;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@SuppressWarnings("WeakerAccess")
public class OutlineXmlConverter extends DocumentConverter {

    /** message and path strings, stored XOR-masked */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * unmasks a stored string
     */
    private static String decode(final String value) {
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * @param documentFolder the name of the folder or file containing PDF
     */
    public OutlineXmlConverter(String documentFolder) {
        super(documentFolder);
        initDecoder();
    }

    public OutlineXmlConverter(byte[] documentData) {
        super(documentData);
        initDecoder();
    }
    
    @Override
    void exportFile(final String file) throws org.jpedal.exception.a {
        
        // Replaces the path given to the constructor, so openDocument opens this file and not the
        // folder being walked.
        fileName = file;

        //open file
        if (openDocument()){

            final Document document = getDocument();

            //convert to xml
            try {

                final InputStream stylesheet = getClass().getResourceAsStream(strings[ 8]);
                final Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(stylesheet));
                
                // Kept as the folder name when the path holds no separator.
                String inputFileName = strings[ 6];
                final int slashPos = file.lastIndexOf(fileSeparator);
                if(slashPos!=-1){
                    // Drops the last four characters, a four-letter extension such as ".pdf": for
                    // "/in/report.pdf" with "/" as separator, slashPos is 3 and substring(4, 10)
                    // gives "report".
                    inputFileName = file.substring(slashPos + 1, file.length() - 4);
                }
                
                // Relies on setOutputDir having added a trailing separator, so the parts join into
                // outputDir/name/.
                final String outputDir2 = outputDir +inputFileName + fileSeparator;
                
                final DOMSource source = new DOMSource(document);
                final Node node = source.getNode();

                // When the DOM source has no node, nothing is written and no folder is created.
                if(node!=null){

                    final File outputFile = new File(outputDir2 + strings[ 7]);
                    // The results of mkdirs and createNewFile are ignored; if either fails, the
                    // FileOutputStream below throws an IOException, which is rethrown as the
                    // library exception.
                    if(!outputFile.exists()){
                        final File inputFileDir = new File(outputDir2);
                        //noinspection ResultOfMethodCallIgnored
                        inputFileDir.mkdirs();
                        //noinspection ResultOfMethodCallIgnored
                        outputFile.createNewFile();
                    }
                    final OutputStream outputStream = new FileOutputStream(outputFile);
                    // The finally block closes the stream even when the transform fails.
                    try {
                        final StreamResult result = new StreamResult(outputStream);

                        transformer.transform(source, result);
                    } finally {
                        outputStream.close();
                    }
                }

            } catch (final TransformerConfigurationException e) {
                throw new org.jpedal.exception.a(e.getMessage());
            } catch (final TransformerException e) {
                throw new org.jpedal.exception.a(e.getMessage());
            } catch (final IOException e) {
                throw new org.jpedal.exception.a(e.getMessage());
            }
        }
        
    }
    
    public static void main(final String[] args)
    {
        
        final int count = args.length;
        
        // With no arguments, three usage lines are printed and the program exits with status 0.
        if(count==0){
            
            System.out.println(strings[ 3]);
            System.out.println(strings[ 1]);
            System.out.println(strings[ 2]);
            System.exit(0);
            
        }else if(count!=2){
            System.out.println(strings[ 4]);

            // Each received argument goes on its own line between the two fixed messages.
            final StringBuilder argsList = new StringBuilder();
            for (final String arg : args) {
                argsList.append(arg).append('\n');
            }
            System.out.println(strings[ 0] + argsList + strings[ 5]);
        }else{

            try {
                convertFile(args[0], args[1]);
            } catch (final org.jpedal.exception.a e) {
                e.printStackTrace();
            }
        
        }
    }
    
    @Override
    void initDecoder() {
        // Must come before super.initDecoder, whose switch reads mode; a null mode there would
        // throw NullPointerException.
        mode= ExtractionMode.OUTLINE;
        super.initDecoder();
    }
    
    /**
     * Perform the conversion given a string path; put the xml output in the given output directory
     * @param inputPDFLoc The PDF
     * @param outputLoc The folder for the output
     */
    public static void convertFile(final String inputPDFLoc, final String outputLoc) throws org.jpedal.exception.a {
        
        final OutlineXmlConverter converter = new OutlineXmlConverter(inputPDFLoc);
        converter.setOutputDir(outputLoc);
        
        // Takes the same path as the constructor, whether it names one file or a folder.
        converter.processDirectory(inputPDFLoc);
        converter.close();
    }
    
    private void setOutputDir(String outputDir) {
        // Adds the separator only when it is missing, so a path that already ends with it is left
        // unchanged.
        if(!outputDir.endsWith(fileSeparator)){
            outputDir += fileSeparator;
        }
        this.outputDir=outputDir;
    }

    public Document getDocument() {
        return decoder.q();
    }
    
}
