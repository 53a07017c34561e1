package org.jpedal.examples.renderToG2;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;

/**
 * To convert every page in a PDF to a separate image:<BR>
 * Use<BR><BR>
<PRE><CODE>
			public static void main(String[] args)
			{
				try
				{
					// pass file name and where to save
					PageRenderer.renderFile("c:\\Example.pdf","c:\\images",1f);
				}
				catch(Exception e)
				{
					throw new RuntimeException("Trouble generating images.\n"+e.getMessage());
				}
			}
</CODE></PRE>
 * <BR>
 */
public class PageRenderer
{

	PdfDecoder decoder;
	
	String password, inputFile;

    byte[] pdfData;

	boolean opened = false;

    /** maximum number of pages to render, -1 for no limit */
    public static int pageLimit = -1;
	
	static final String separator = System.getProperty(decode(""));

    /** command to run renderer on a file
	 * PageRenderer inputFile outputFolder [pageNumber]
	 **/
	public static void main(String[] args)
	 {		 	
            if (args == null || args.length <= 1) {

                System.out.println(strings[5]);

                StringBuilder txt = new StringBuilder();

                for (String arg : args) {
                    txt.append(arg).append('\n');
                }

                System.out.println(strings[0]
                        + txt + strings[1]);

	 		} else if (args.length < 3) {

                try {
                    //create renderer on file
                    PageRenderer pr = new PageRenderer(args[0]);

                    if (pr.openFile()) {
                        //specify where the images go
                        pr.renderAllPages(args[1], 1f);
                    }

                    pr.close();

                } catch (Exception e) {
                    throw new RuntimeException(strings[3] + e.getMessage() + strings[7] + args[0]);
                }

	 		} else {

                try {
                    //create renderer on file
                    PageRenderer pr = new PageRenderer(args[0]);

                    if (pr.openFile()) {

                        //extract page to generate image
                        int pageNumber = Integer.parseInt(args[2]);

                        pr.renderPage(args[1], 1f, pageNumber);
                    }

                    pr.close();

                } catch (Exception e) {
                    throw new RuntimeException(strings[4] + e.getMessage() + strings[6] + args[2] + strings[2] + args[0]);
                }
            }
	 }
	
	/**
	 * create a page renderer on a file 
	 * @param inputFile 
	 */
	public PageRenderer(String inputFile)
	{
		this.inputFile=inputFile;
		init();
	}

    /**
	 * create a page renderer on a stream
	 * @param pdfData 
	 */
	public PageRenderer(byte[] pdfData)
	{
		this.pdfData=pdfData;
		init();
	}
	
	/**setup values on startup*/
	private void init()
	{
		//initialisation
		org.jpedal.fonts.FontMappings.setFontReplacements();
		decoder = new PdfDecoder();  
	}
	
	/**
	 * open the file ready for converting to bufferedImages
	 * @return true if opened ok
	 * @throws PdfException 
	 */
	public boolean openFile() throws PdfException
	{
		opened=false;

        try {

            //load the PDF
            if (inputFile != null) {
                if (password == null)
                    decoder.openPdfFile(inputFile);
                else
                    decoder.openPdfFile(inputFile, password);
            } else if (pdfData != null) {
                if (password == null)
                    decoder.openPdfArray(pdfData);
                else
                    decoder.openPdfArray(pdfData, password);
            }

            //encrypted file without a password
            if (decoder.isEncrypted() && !decoder.isPasswordSupplied()) {
                //check if extraction is still allowed
                if (!decoder.isExtractionAllowed()) {

                    if (!decoder.isExtractionAllowed()) {
                        throw new PdfException(strings[13]);
                    } else if (password == null) {
                        throw new PdfException(strings[15]);
                    } else if (password != null) {
                        throw new PdfException(strings[14] + password);
                    } else {
                        opened = true;
                    }

                } else {
                    opened = true;
                }
            } else {
                opened = true;
            }

        } catch (Exception e) {
            throw new PdfException(e.getMessage());
        }
		
		return opened;
	}
	
	/**
	 * close PDF file and all resources used
	 */
	public void close()
	{
		if(decoder == null)
				return;

	    if (decoder.isOpen()) {
	    	decoder.flushObjectValues(true);
	    	decoder.closePdfFile();
	    }
	}

	/**
	 * set the password if encrypted file
	 * @param password 
	 */
	public void setPassword(String password)
	{
		this.password=password;
	}

    /**
	 * utility routine to loop through and save out all the pages with default values
	 * @param newPath
	 * @param scaling
	 */
	private void renderAllPages(String newPath, float scaling)
	{

		int pageCount=decoder.getPageCount();

        //apply page limit if set
        if(pageLimit!=-1 && pageCount>pageLimit){
            pageCount=pageLimit;
        }

		for(int i=1;i<=pageCount;i++)
			renderPage(newPath,scaling,i);
	}

	/**
	 * render and save out a page as an image
	 * @param newPath
	 * @param scaling
	 * @param pageNumber
	 */
	private void renderPage(String newPath,float scaling,int pageNumber)
	{

		if(!newPath.endsWith(separator)){
            newPath+= separator;
        }

        //Check directory exists and is accessible
		File directory = new File(newPath);
		if(!directory.exists())
            directory.mkdirs();

        //Make sure output file name exists and is valid
		String outputFile = buildOutputName(newPath,pageNumber);
		if (outputFile == null)
			return;
		
		try
		 {
			//use page 1 if page number is out of range
			if(pageNumber<1 || pageNumber>decoder.getPageCount())
				pageNumber=1;

			/**get size by scaling cropBox and adjust for rotation*/
			int w = (int) (decoder.getPdfPageData().getCropBoxWidth(pageNumber)*scaling);
			int h = (int) (decoder.getPdfPageData().getCropBoxHeight(pageNumber)*scaling);

			/**
			 * create the image
			 */
			int type=BufferedImage.TYPE_INT_ARGB;

			BufferedImage i = new BufferedImage(w, h, type);

	        /**
	         * swap width and height for rotated pages
	         */
	        int rotation=decoder.getPdfPageData().getRotation(pageNumber);
	        if(rotation%180!=0){
	            i=new BufferedImage(h, w, type);
	        }
			
			/** generate the Graphics2D Object in memory so Java can manipulate it */
			Graphics2D image_g2 = i.createGraphics();

			/** paint the PDF page in the Graphics2D Object */

			/**
			 * grab Graphics2D Object and paint off-screen buffer
			 */
			paintPage(image_g2,scaling,pageNumber,false);
			
			/**
			 * write image to disk using Java built in image writer
			 */
			try
			{
				/**
				 * 
				 * write image to disk
				 */
				// get writer
			    java.io.BufferedOutputStream out=new java.io.BufferedOutputStream(new FileOutputStream(new File(outputFile)));
			   
			    //write image to disk
			    ImageIO.write(i, strings[12], out);
		          
			    //flush buffered data
			    out.flush();
			
			    //clean up resources
			    out.close();

			}
			catch (Exception e)
			 {
				e.printStackTrace();
			 }
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
	}
	
	/** build output file name */
	public String buildOutputName(String newPath,int pageNumber)
	{
		//get page as string and pad with 0s for sensible ordering
		String fileEnd = String.valueOf(pageNumber);

        int pageCount=decoder.getPageCount();

        //apply page limit if set
        if(pageLimit!=-1 && pageCount>pageLimit){
            pageCount=pageLimit;
        }

        String top= String.valueOf(pageCount);

        int len=top.length()-fileEnd.length();
		
		for(int ii=0;ii<len;ii++)
			fileEnd='0'+fileEnd;
		
		String fileName = strings[10];

		//get the file name
		String file = decoder.getFileName();

		int start=file.lastIndexOf(separator);
		
		if(start==-1)
			start=file.lastIndexOf('/');
		
		if(start!=-1)
			fileName = file.substring(start+1,file.length()-4);
		else
		{
			if(file.toLowerCase().endsWith(strings[9]))
				fileName = file.substring(0,file.length()-4);
		}
		if (fileName.startsWith("")) return null;

		return newPath + fileName + strings[8] + fileEnd + '.' + strings[11];
		
	}

	/**
	 * render the page on the 2D graphics object you supply
	 * @param g2 
	 * @param scaling - a value of 1 means 100% 
	 * @param pageNumber 
	 * @throws Exception 
	 */
	public void paintPage(Graphics2D g2,float scaling,int pageNumber,boolean firstRender) throws Exception
	{
		decoder.renderPage(scaling,pageNumber,g2,firstRender);

	}

	/**
	 * static method to render all pages of a file to images
	 * @param inputFile
	 * @param outputFolder - where the images are written
	 * @param scaling 
	 * @throws Exception 
	 */
	public static void renderFile(String inputFile,String outputFolder,float scaling) throws Exception
	{

		//create renderer on file
		PageRenderer pr = new PageRenderer(inputFile);

		if(pr.openFile())
		{
			//specify where the images go
            try {
                pr.renderAllPages(outputFolder, scaling);
            } catch (Exception e) {
                throw e;
            }
		}
		
		//close the PDF file
		pr.close();
	}

    /** decode an obfuscated string by xoring each char with a repeating key */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**obfuscated message and file name strings*/
    private static final String[] strings={
            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

            decode(""),

    };


}
