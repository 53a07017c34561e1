/*
 * Wraps a PdfDecoder2 to open a PDF from a file path or a byte array, optionally with a password.
 * It decodes pages on demand, reports document information, checks whether any page has images,
 * and reads media or crop boxes. The constructor prepares fonts, the message bundle and the
 * decoder. open() must succeed before getInfoMap, getInfoString or getPageBox, because they read
 * the pageInfo and pageData it stores. close() clears the scan flags, so a later scanForImages
 * scans again.
 */
package org.jpedal.examples;

import com.ixleza.pdfdoc.midlevel.fv;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.jpedal.PdfDecoder2;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.exception.PdfException;
import org.jpedal.fonts.FontMappings;
import org.jpedal.objects.ContentParser;
import org.jpedal.objects.PdfObject;
import org.jpedal.utils.LogUtils;

public class PdfPageReader {

  /**
   * Indexes 0–2 are exception messages, 3 is a bundle name passed through fv.a, and 4 is printed
   * when the bundle cannot be loaded.
   */
  private static final String[] strings;

    /**
     * Read once at class load from the system property whose name decode produces.
     */
    static final String systemProperty;

    static {
        // message strings are stored encoded
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
        systemProperty = System.getProperty(decode(""));
    }

    /**
     * Uses the same position-modulo-5 XOR scheme as other decode routines, but with its own five
     * keys.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
      /**
       * -1 means no page has been decoded, so the first gotoPage decodes whatever page it is
       * given. open() resets it to -1.
       */
      private int currentPage=-1;

    PdfObject pageData;

    String filename;

    byte[] data;

    String password;

    /**
     * Once scanned is true, scanForImages returns the stored found value without decoding again.
     * close() resets both flags.
     */
    boolean opened,scanned;

    boolean found;

    ContentParser pageInfo;

    PdfDecoder2 decoder;

    public PdfPageReader(String file){

        filename=file;

        initDecoder();
    }

    public PdfPageReader(byte[] data){

        this.data=data;

        initDecoder();
    }

    public void setPassword(String pwd){
        password=pwd;
    }
    void initDecoder(){

        //make sure Fonts initialised
        FontMappings.setFontReplacements();

        //load the message strings
        try{
            // A failure here is printed and does not stop the decoder from being created below.
            ResourceBundle Messages = ResourceBundle.getBundle(fv.a(strings[3]));

            LogUtils.setBundle(Messages);
        }catch (Exception e1) {
          e1.printStackTrace();
          System.out.println(strings[4]);
        }

        //create the decoder
        decoder = new PdfDecoderImpl(false);

    }

    void gotoPage(int newPage) throws PdfException {

        // Requesting the current page again does nothing.
        if(newPage!=currentPage){

            // pageData is taken from the decoder before its page data is cleared and the new page
            // is decoded.
            pageData = decoder.getPageData();

            decoder.clearPageData(true);

            try{
                decoder.decodePage(newPage);
            }catch (Exception e) {
                // Only the message is kept. Because currentPage is updated after the decode, a
                // failed decode leaves it unchanged.
                throw new PdfException(e.getMessage());
            }

            currentPage=newPage;
        }
    }

    public int getPageCount(){

        return decoder.getPageCount();
    }

    public boolean open() throws PdfException {

        opened =false;

        currentPage=-1;

        try {
            //allow for password protected files
            if(filename==null && data!=null){
                if(password==null)
                    decoder.openBytes(data);
                else
                    decoder.openProtectedBytes(data,password);
            }else if(filename!=null){
                if(password==null)
                    decoder.openFile(filename);
                else
                    decoder.openProtectedFile(filename,password);
            }

            // Throws only when the file is encrypted, no password was supplied, and the decoder
            // denies access.
            if(decoder.isEncrypted() && !decoder.isPasswordSupplied()){//encrypted and no password supplied
                if(!decoder.isAccessAllowed()){
                    if(!decoder.isAccessAllowed())
                        throw new PdfException(strings[2]);

                    if(password==null)
                        throw new PdfException(strings[0]);

                    if(password!=null)
                        throw new PdfException(strings[1]+password);
                }

            }
            
            opened =true; //ok to read meta data
            // pageInfo and pageData are fetched once per open, not per page.
            pageInfo=decoder.getFileInformation();// don't need to do on each page
            pageData = decoder.getPageData();

        } catch (Exception e) {
            // Every exception, including a PdfException thrown above, is rewrapped with only its
            // message.
            throw new PdfException(e.getMessage());
        }

        return opened;

    }

    public void close(){
        // The decoder is cleared and closed only if a file is open, but the flags below are reset
        // either way.
        if(decoder!=null && decoder.isOpen()){
            decoder.clearPageData(true);

            decoder.closeFile();
        }

        found =false;

        scanned =false;
    }

    public boolean scanForImages() throws Exception {

        if(!scanned){
            scanned =true;
            int count=getPageCount();
            
            // Pages are numbered from 1 to count. Setting page to count ends the loop after the
            // increment. For example, with count = 10 and images on page 3, page becomes 10, then
            // 11, and the loop exits. If decoding throws, the exception propagates but scanned
            // stays true.
            for(int page=1;page<count+1;page++){
                try{
                    decoder.decodePage(page);

                    found =decoder.hasImages();

                    if(found){
                        page=count;
                    }
                }catch (Exception e){
                    throw e;
                }
            }
        }

        return found;
    }

    public Map getInfoMap(){
        //get meta data name list used by PdfDecoder and the values
        String[] names=ContentParser.getNames();
        int count=names.length;
        // Names and values are paired by index, so values needs at least names.length entries.
        String[] values= pageInfo.getValues();

        Map meta_data_map=new HashMap();

        //put in map
        for(int i=0;i<count;i++)
            meta_data_map.put(names[i],values[i]);

        return meta_data_map;
    }

    public String getInfoString(){

        return pageInfo.getText();
    }

    public float[] getPageBox(int page,PageUnits requiredUnits,PageBox box){

        // Holds x, y, width and height in the requested units, with the page rotation at index 4.
        float[] pageCoords=new float[5];

        float multiplier=0;
        switch(requiredUnits) {
            case POINTS:
                multiplier=1;
                break;

            case INCHES:
                // 72 points per inch. For example, a 612-point media width becomes 612 / 72 = 8.5.
                multiplier=72;
                break;

            case MM:
                multiplier=28.346457f;
                break;
        }

        // For a box other than MEDIA or CROP, the first four entries stay 0.
        switch(box) {
            case MEDIA:
                pageCoords[0]=pageData.getMediaBoxX(page)/multiplier;
                pageCoords[1]=pageData.getMediaBoxY(page)/multiplier;
                pageCoords[2]=pageData.getMediaBoxWidth(page)/multiplier;
                pageCoords[3]=pageData.getMediaBoxHeight(page)/multiplier;
                break;
            case CROP:
                pageCoords[0]=pageData.getCropBoxX(page)/multiplier;
                pageCoords[1]=pageData.getCropBoxY(page)/multiplier;
                pageCoords[2]=pageData.getCropBoxWidth(page)/multiplier;
                pageCoords[3]=pageData.getCropBoxHeight(page)/multiplier;
                break;

        }

        // Rotation is stored without dividing by the unit multiplier.
        pageCoords[4]=pageData.getRotation(page);

        return pageCoords;
    }

}
