package org.jpedal.examples.epos;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.jpedal.PdfDecoderInt;
import org.jpedal.PdfDecoderServer;
import org.jpedal.fonts.FontMappings;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.render.output.epos.EPOSConversionOptions;
import org.jpedal.render.output.epos.EPOSDisplay;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.SecureTransformerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sample code which converts the pages of a PDF file (or a directory of PDF files)
 * into EPOS print XML, which is either saved to a directory or posted to a printer address.
 */
public class ExtractPagesAsEPOS
{   
    
    /**
     * Used as the output directory when none is given on the command line.
     */
    private String user_dir = System.getProperty("user.dir");
    private String output_dir;
    
    
    private final String separator = System.getProperty("file.separator");
    
    /**file we want to use*/
    private PdfDecoderInt decode_pdf;
    
    /*
     * default values
     */
    private static final String test_file = "/mnt/shared/sample_pdfs/general/World Factbook.pdf";
    
    //the pdf password
    private String password = "";
    private boolean isExtracting;
    
    
    /**
     * Static, so a printer address set by one instance is still used by later instances in the
     * same JVM.
     */
    private static String address ="";
    
    /**SCHEMA URL USED IN RESPONSE*/
    public static final String EPOSE_SCHEMA="http://www.epson-pos.com/schemas/2011/03/epos-print";
    
    /**
     * All the conversion work runs inside the constructor; nothing is done if the input path does
     * not exist.
     */
    private ExtractPagesAsEPOS(final String[] args, final Map<String,String> properties)
    {
        
        //get and apply PDFtransform params (added to properties to keep out of Conversion class)
        Properties p = System.getProperties();
        // Every system property is copied in, so conversion options can be given with -D flags
        // without changing this class.
        Enumeration<String> e = (Enumeration<String>) p.propertyNames();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            String value = p.getProperty(key);
            properties.put(key, value);
        }
        
        
        // Must run before the file check, since it also sets output_dir, address and password.
        String file_name = setParams(args);
        
        
        File pdf_file = new File(file_name);
        
        if (!pdf_file.exists()) {
            System.out.println("File "+pdf_file+" not found");
            System.out.println("May need full path");
        }
        else
        {
            extraction(file_name, output_dir, properties);
        }
        
    }
    
    public ExtractPagesAsEPOS(final String[] args) {
        this(args,new HashMap<String,String>());
    }

    public static void main(final String[] args) {
        new ExtractPagesAsEPOS(args);
    }

    private void extraction(final String file_name, String output_dir, final Map<String,String> properties) {
        
        //Setup output dir
        if(output_dir==null) {
            // A null directory falls back to the working directory.
            output_dir = user_dir;
        }
        
        this.output_dir = output_dir;
        
        // This change comes after output_dir has already been copied, so it does not affect the
        // output path.
        if(!user_dir.endsWith(separator)) {
            user_dir = user_dir+separator;
        }
        
        
        // Stays true for the whole run, including directory mode; an uncaught runtime exception
        // leaves it true.
        isExtracting = true;
        //Decode file
        if(file_name.toLowerCase().endsWith(".pdf")) {
            decodeFile(file_name, output_dir, properties);
        }else{
            
            String[] files = null;
            
            String file_name_formated = file_name;
            
            if(!file_name_formated.endsWith(separator)) {
                file_name_formated = file_name_formated+separator;
            }
       
            try{
                File inputFiles = new File(file_name_formated);
                
                if(!inputFiles.isDirectory())
                {
                    System.err.println(file_name_formated+" is not a directory. Exiting program");
                }
                else{
                    files = inputFiles.list();
                }
            }catch(Exception ee) {
                LogWriter.writeLog("Exception trying to access file "+ee.getMessage());
            }
            
            if(files!=null) {
                for(final String file : files) {
                    // Hidden files starting with "." are skipped even when they end in .pdf.
                    if(file.toLowerCase().endsWith(".pdf") && !file.startsWith(".")) {
                        decodeFile(file_name_formated+file, output_dir, properties);
                    }
                }
            }
            
        }
        isExtracting = false;
    }

    public boolean isExtracting() {
        return isExtracting;
    }
    
    private void decodeFile(final String file_name, final String output_dir, final Map<String,String> properties) {
        
        String name = new File(file_name).getName();
        // Removes the last four characters, which is correct for names ending in ".pdf" (for
        // example "a.pdf" gives "a").
        name = name.substring(0,name.length()-4);//strip off .pdf
       
        /**open the file - any exception is logged and the content checks below decide if we carry on*/
        
        /**read the file*/
        try {
            decode_pdf = new PdfDecoderServer(true);
            
            decode_pdf.getDPIFactory().setDpi(180f);
            
            /** use fallback font substitutions since not embedded (can improve quality but slow things down
             * by commenting out*/
            FontMappings.setFontReplacements();
            
            /** if you pass in the wrong password it should throw a PdfSecurityException but we allow to carry on*/
            if(password!=null)
                decode_pdf.openPdfFile(file_name, password);
            else
                decode_pdf.openPdfFile(file_name);
            
            
        } catch (final Exception e)
        {
            
            // Open failures are only logged; the checks below then decide whether to stop.
            LogWriter.writeLog("Exception " + e + " in pdf code in " + file_name);
        }
        
        //check we can read content
        if( decode_pdf.isEncrypted() && decode_pdf.isFileViewable()==false) {
        	throw new RuntimeException("Wrong password used");
        } else if (decode_pdf.isEncrypted() && !decode_pdf.isPasswordSupplied() && !decode_pdf.isExtractionAllowed()) {
            throw new RuntimeException("Extraction not allowed");
        }
        
        //convert the pages into EPOS xml
        final StringBuffer text = new StringBuffer();
        
        extractPageAsEPOS(output_dir, name,properties, text);
        
        //save the xml to file, or send it to the printer if an address was given
        outputFile(text, name,output_dir);
        
        //close the pdf file
        decode_pdf.closePdfFile();
        
    }
    
    /**
     * convert all pages to EPOS xml
     * @param outputDir 
     * @param name 
     * @param properties 
     * @param xmlBuffer 
     */
    private void extractPageAsEPOS(String outputDir, final String name,final Map<String,String> properties, StringBuffer xmlBuffer)
    {
        
        // Each PDF gets its own folder named after the file, inside the output directory.
        outputDir = outputDir + separator + name+ separator;
        // The folder is only needed when writing to disk, so none is made when sending to a
        // printer.
        if(address==null || address.length()<=0){
        /**make sure path exists*/
            File output_path = new File(outputDir);
            if (!output_path.exists())
                output_path.mkdirs();
        }
        
        /**
         * decode the pages and add in values
         */
        
        int start = 1,end=decode_pdf.getPageCount();
        
        EPOSConversionOptions options = new EPOSConversionOptions(properties);
        
        String errors = options.getErrors();
        
        // Bad option values stop the conversion before any page is decoded.
        if(errors.isEmpty()==false) {
            throw new RuntimeException("One or more errors occurred while converting System Properties to options:\n"+errors);
        }
        
        try
        {
            
            // Page numbers start at 1 and include the last page; all pages are added to the same
            // buffer.
            for (int page = start; page <= end; page++)
            {
                
                /**create the EPOSOutput*/
                DynamicVectorRenderer EPOSOutput= new EPOSDisplay( outputDir, page,end, decode_pdf.getPdfPageData(),options, xmlBuffer,decode_pdf.getObjectStore());
           
                /**set on pdfDecoder as renderer*/
                decode_pdf.addExternalHandler(EPOSOutput, 20);
                
                /**decode the page*/
                decode_pdf.decodePage(page);
                
                //flush data held in memory
                decode_pdf.flushObjectValues(true);
              
                
            }
            
        } catch (final Exception e)
        {
            
            // On failure the file is closed here, and decodeFile closes it again afterwards.
            LogWriter.writeLog("Exception " + e);
            
            //close the pdf file
            decode_pdf.closePdfFile();
            
        }
    }
    
    private void outputFile(final StringBuffer xmlBuffer, final String name, String outputDir){
        HttpURLConnection conn = null;
        /**
         * create a connection to a urlto print if one
         * given else will save to local
         */
        try{
            // A connection is only opened when an address was given; otherwise conn stays null and
            // the XML is written to a file.
            if (address != null && !address.isEmpty()) {
                URL url = new URL(address);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                
            }
        }catch (MalformedURLException e1) {
            System.err.println("URL IS MALFORMED "+e1);
            // A failed connection setup falls through to the file output below.
            conn = null;
        } catch (IOException e) {
            System.err.println("AN ISSUE HAS OCCURED WHEN OPENING A CONNECT FOR PRINTER "+e);
            conn = null;
        }
        if(conn!=null){
            try{
                if(address!=null && !address.isEmpty()){//only try and print is connection has been succesful 
                    
                    byte[] bytes =xmlBuffer.toString().getBytes(StandardCharsets.UTF_8);
                    // A write failure is only reported; the response is still read afterwards.
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(bytes);
                        os.flush();
                    }catch(Exception e){
                        System.err.println("ERROR OCCURED WRITING DATA  "+e);
                    }
                    
                    conn.connect();
                    StreamSource source = new StreamSource(conn.getInputStream());
                    DOMResult result = new DOMResult();
                    TransformerFactory f2 = SecureTransformerFactory.newInstance();
                    Transformer t = f2.newTransformer();
                    t.transform(source, result);
                    
                    Document doc= (Document) result.getNode();
                    // Only the first response element in the EPOS schema namespace is checked; if
                    // there is none, the exception is caught and reported below.
                    Element el = (Element) doc.getElementsByTagNameNS(EPOSE_SCHEMA, "response").item(0);
                    if(!el.getAttribute("success").equalsIgnoreCase("true")){
                        System.err.println("PRINTING REPORTED A PROBLEM. PLEASE SEE PRINTER.");
                    }
                }
            }catch(Exception e){
                System.err.println("ERROR OCCURED CONNECTING TO PRINTER "+e);
            }
            
        }
        else{
            //Print to file
            File xmlFile = new File(outputDir+separator+name,name+".xml");
            try (FileWriter fw = new FileWriter(xmlFile)) {
                fw.write(xmlBuffer.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Read in user parameters
     * @param args
     * @return 
     */
    private String setParams(String[] args)
    {
        
		// Used as the input when only the default applies; with no arguments the usage message
		// exits first.
		String file_name=test_file;

        /**get parameters from command line*/
        int len=args.length;
        
        //if no variables, show usage
        if(len==0){
            
            showCommandLineValues();
            
        } else if(len==1){
            
            file_name = args[0];
            
        }else if(len<6) { //example call
            
            file_name = args[0];
            final String output = args[1];//for pdf, it is where to save file
            // An http or https second argument is taken as a printer address instead of a
            // directory.
            if(output.toLowerCase().startsWith("http://")||output.toLowerCase().startsWith("https://")){
                address = output;
            }else{
                output_dir = output;
            }
            
            if(args.length>2)
                password = args[2];
        }
        return file_name;
    }
    
    
	private static void showCommandLineValues() {

    	java.lang.System.out.println( "Example takes 2 or 3 parameters");
        System.out.println("Value 1 is the file name or directory of PDF files to process");
        System.out.println("Value 2 is the directory to save the file to or address of the printer to send to");
        System.out.println("Value 3 (optional) password for PDF file");
        // Ends the JVM, so nothing after the usage message runs.
        System.exit(0);
    }

}
