/*
 * Prints a PDF page range through JavaFX printing. startPrint counts an active job, opens the
 * print dialog with the names from findPrinters, and starts a daemon PrintThread given this
 * manager. printDocument works from the dialog's settings: it picks the supported paper closest to
 * the wanted size, builds a layout with margins, centres and may rotate the page node, and prints
 * each selected page for each copy before ending the job. pageStart, pageEnd, pageSequence and
 * printerJob are instance state shared by these steps. activeJobs is shared by every instance and
 * read by isPrinting.
 */
package org.jpedal.examples.viewer.utils;

import java.util.Iterator;
import java.util.Set;

import javafx.collections.ObservableSet;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

import javax.print.PrintService;

import org.jpedal.PdfDecoder2;
import org.jpedal.PageNode;
import org.jpedal.exception.PdfException;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.Messages;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.examples.viewer.gui.popups.PrintDialog;

public class PrintManager implements PrintLauncher{
	
	/**
	 * pageStart and pageEnd are both printed, because the loop stops on pageEnd and prints it
	 * afterwards. As tested in printDocument, pageSequence 8 prints every page, 16 only odd page
	 * numbers and 32 only even ones.
	 */
	private int pageStart=1,pageEnd=1,pageSequence=8;
	public int copies=1;
    /**
     * Static, so one count covers jobs started from any instance.
     */
    private static int activeJobs=0;

    /**
     * When true, printDocument skips the completion message.
     */
    private boolean cancelled;
    private boolean completed;

    /**
     * Decoded once when the class loads. Entry 0 is the prefix of the selectPrinter error and
     * entry 1 is the completion message.
     */
    private static final String[] messages;
    /**
     * Public and static, so clearing it silences the completion message for every instance.
     */
    public static boolean showMessages;
    private PrinterJob printerJob;
    private PrintSettings popup;

    static {
    	messages = new String[] { decode(""), decode("") };
    	showMessages = true;
    }

    /** undo the character masking on stored text */
    private static String decode(String text) {
    	char[] chars = text.toCharArray();
    	// Each char is XORed with a mask picked by its index modulo 5, so the masks repeat every
    	// five chars and running the function twice returns the input. The result is interned, so
    	// equal texts share one String.
    	for (int index = 0; index < chars.length; index++) {
    		int mask;
    		switch (index % 5) {
    			case 0:
    				mask = 62;
    				break;
    			case 1:
    				mask = 61;
    				break;
    			case 2:
    				mask = 42;
    				break;
    			case 3:
    				mask = 5;
    				break;
    			default:
    				mask = 14;
    				break;
    		}
    		chars[index] = (char) (chars[index] ^ mask);
    	}
    	return new String(chars).intern();
    }
    
	/**
	 * 
	 * @param pdfDecoder
	 * @param gui 
	 * @param printerName 
	 * @param pageRange what to print
	 */
    @Override
    public void startPrint(final PdfDecoder2 pdfDecoder,final ViewerGui gui,final String printerName,final String pageRange) {
   	
    	final String selectedfile=pdfDecoder.W();
    	
    	// Counted before the dialog opens, so isPrinting turns true as soon as this runs.
    	activeJobs++;

        //open dialog
        popup = (PrintDialog) gui.a(findPrinters(printerName),pageRange);
        
        //do in background otherwise will stall other processing
        final Thread thread= new PrintThread(this,selectedfile, gui);
        
        //will tidy up if user quits
        thread.setDaemon(true);
        
		thread.start();
    }
    
    /**actual code to print a page*/
    private void printDocument(PageNode page,ViewerGui gui, int rotation) throws Exception {
		
    	page.j(rotation);
    	
    	page.C();
    	
    	page.u(rotation);
    	
    	Printer printer=printerJob.getPrinter();
    	 
    	// Only papers that the printer reports are candidates, and the default layout's paper is
    	// the starting best.
    	Set<Paper> supportedPapers = printer.getPrinterAttributes().getSupportedPapers();
    	 
    	 Iterator<Paper> iPaper = supportedPapers.iterator();
    	 
    	 //default paper size
    	 Paper paper=printer.getDefaultPageLayout().getPaper();
    	 
    	 //size we want paper to be
    	 double paperW=popup.k().getWidth(),paperH=popup.k().getHeight();
    	
    	 // When popup.h() is true, the wanted size comes from the page itself rather than the
    	 // dialog's paper.
    	 if(popup.h()){
    		 
    		 paperW=page.r().n(rotation);
    		 paperH=page.r().r(rotation);
    	 }
    	 
    	 //work out best size for paper
    	 try{
	    	 while(iPaper.hasNext()) {
	    	     Paper p = iPaper.next();
	    	     
	    	    // A candidate replaces the current paper only if it is strictly closer in both
	    	    // width and height. For a wanted size of 595x842 with a default of 612x792, a
	    	    // 595x842 paper wins (0<17 and 0<50). A 590x792 paper does not, because its height
	    	    // gap of 50 is not smaller.
	    	    if(Math.abs(paperW-p.getWidth())<Math.abs(paperW-paper.getWidth()) && Math.abs(paperH-p.getHeight())<Math.abs(paperH-paper.getHeight())){
	    	    	paper = p;
	    	    }
	    	}
    	 }catch (Exception e1) {
 			throw e1;
 		 }
    	 
    	 //margins from dialog
    	 float[] margins=((PrintDialog) popup).H();
    	 // margins[0..3] are passed as left, right, top and bottom. Orientation stays portrait,
    	 // and a shape mismatch is handled by rotating the node instead.
    	 PageLayout pageLayout = printer.createPageLayout(paper, PageOrientation.PORTRAIT, margins[0], margins[1], margins[2], margins[3]);
    	 
    	 boolean isRotated=false;
    	 
    	 // Size of the list before this method adds anything, so only the transforms added here
    	 // are removed at the end.
    	 final int transformCount=page.getTransforms().size();
    	 //allow for PDF orientation/paper orientation
    	 try{
    	 // Rotation applies when popup.g() is on and the page's landscape or portrait shape
    	 // differs from the paper's, for example a 792x612 page on 612x792 paper.
    	 if(popup.g() && (page.getBoundsInParent().getWidth()>page.getBoundsInParent().getHeight())!= (paper.getWidth()>paper.getHeight())){
    		 isRotated=true;
    	 }
    	 
	    	//auto centre
			double centreX_PT=0,centreY_PT=0;
					
			if(popup.g()){
				centreX_PT=	page.getBoundsInParent().getWidth()/2;
				centreY_PT=	page.getBoundsInParent().getHeight()/2;
			}
			
	        if(popup.g()){
				// Shifts the page by half the spare printable space on each axis. The offset goes
				// negative when the page is larger than the printable area.
				page.getTransforms().add(new Translate((pageLayout.getPrintableWidth()-page.getBoundsInParent().getWidth())/2,(pageLayout.getPrintableHeight()-page.getBoundsInParent().getHeight())/2));
	        	
	        	if (isRotated) { 
					// Turns 90 degrees about the page centre found above, and is applied after the
					// translate in the list.
					Rotate rotateTransform = new Rotate(90, centreX_PT, centreY_PT);
					page.getTransforms().add(rotateTransform);
				}	
	        }
	
		} catch (Exception e1) {
			throw e1;
		}
		
         // The layout must be on the job settings before any printPage call.
         printerJob.getJobSettings().setPageLayout(pageLayout);
         
         //swap to reverse
	     if(popup.m()){
	    	 // Swapping the ends makes the loop below count down from the old end to the old
	    	 // start.
	    	 int temp=pageStart;
	    	 pageStart=pageEnd;
	    	 pageEnd=temp;
	     }
         
        try{
            if(printerJob!=null){
            	//get number of copies
            	for(int i=popup.c();i>0;i--){
            		
            		// Declared outside the loop so that the value stopping it, equal to pageEnd,
            		// is printed afterwards. With start 1 and end 3, the loop prints 1 and 2, and
            		// 3 follows. When start equals end, the loop is skipped and only that page
            		// prints. Each copy prints the whole range before the next copy begins.
            		int new_page;
            		
            		//do a page at a time
            		for(new_page=pageStart;new_page!=pageEnd;){
	            		
	            		//workout if this page to be printed
	            		if (pageSequence == 8 || (pageSequence == 16 && new_page % 2 == 1) || (pageSequence == 32 && new_page % 2 == 0)){
	            			// Scale is recomputed for every page, since the values passed in
	            			// change per page.
	            			applyScale(page,pageLayout,new_page);
	            			page.j(new_page);
	            			page.C();
	            			page.u(new_page);
	            			printerJob.printPage(page);
	            		}
	            		
	            		if(popup.m())
	            			new_page--;
	            		else
	            			new_page++;
            		}
            		
            		//last page of range
            		if (pageSequence == 8 || (pageSequence == 16 && new_page % 2 == 1) || (pageSequence == 32 && new_page % 2 == 0)){
            			applyScale(page,pageLayout,new_page);
            			page.j(new_page);
            			page.C();
            			page.u(new_page);
            			printerJob.printPage(page);
            		}
            	}
            	
                // Ends the job once, after all copies. A copy count of zero still ends the job,
                // with nothing printed.
                printerJob.endJob();
            }
        }catch (Exception ee) {
			throw ee;
		}
        // Drops the translate and rotate added above, leaving the node's earlier transforms in
        // place.
        page.getTransforms().remove(transformCount, page.getTransforms().size());

        if(!cancelled){

            if (showMessages)
                gui.c(Messages.a(messages[1]));
        }
        
	}
    
    /**rough scaling to fit paper*/
    private void applyScale(PdfDecoder2 pdfDecoder,PageLayout pageLayout,int rotation){
    	// Printable space divided by the size from r(), and the smaller ratio fits both axes. For
    	// printable 540x720 and a 612x792 size, the ratios are 0.882 and 0.909, so the fit is
    	// 0.882.
    	double ratioX=pageLayout.getPrintableWidth()/pdfDecoder.r().o(rotation);
    	double ratioY=pageLayout.getPrintableHeight()/pdfDecoder.r().s(rotation);
    	
    	double scale=1;
    		// Type 1 fits and may enlarge, type 2 fits but is capped at 1.0 so it only shrinks,
    		// and any other value keeps scale 1.
    		int scaleType=popup.d();
    		
    		switch(scaleType){
	    		case 1:
	    			scale=ratioX;
	    			if(ratioY<ratioX)
	    		    	scale=ratioY;
	    			
	    				
	    			break;
	    		
	    		case 2:
	    			scale=ratioX;
	    			if(ratioY<ratioX)
	    		    	scale=ratioY;
	    		    	
	    			if (scale > 1.0) {
	    			     scale = 1.0;
	    			}	    		    	
	    			break;
    		}
    		
    		//set on decoder
    		pdfDecoder.a((float)scale,rotation);
    }

	/** list the printer names, leaving out any matched by name*/
    public static String[] findPrinters(String name) {
    	
    	//names to use in print dialog
        String[] printServices = {};
        
        String[] tempPrinters;
        
        String[] printerNames = {};
        
        //get service names
        PrintService[] services = java.awt.print.PrinterJob.lookupPrintServices();
        
		// Counts print services, not pages.
		int numPages = services.length; 
		
		String s1;
			
		//copy to temp and update list
		tempPrinters = new String[numPages];
		
		// With a name, services matching any of its split entries are left out. Otherwise every
		// service name is returned in lookup order.
		if(name!=null){
			String[] names=name.split("");
	
			int j=0;
			//exclude printers - if required
			for (PrintService service : services) {
	
				// A service is kept only if no entry rejects it, either through the containment
				// test or through a case-insensitive equality check.
				boolean acceptName=true;
				s1=service.getName();
	
				for(String n:names){
					
					if(n.contains("")){
						
						if(s1.contains(n.replace("", "").trim()))
							acceptName=false;
						
					}else if(s1.equalsIgnoreCase(n.toLowerCase()))
						acceptName=false;
					
				}
				
				if(acceptName){
					tempPrinters[j] = s1;
		
					j++;
				}
			}
	
			printerNames = tempPrinters;
			
			// Copying into an exact-size array leaves no null slots. With no services, or all
			// excluded, the result is empty.
			printerNames = new String[j];
	
			//now copy into array of the correct size so no nulls 
			System.arraycopy(tempPrinters, 0, printerNames, 0, j);
		}else{
			
			int ii=0;
			for (PrintService service : services) {
	
				s1=service.getName();
					
					tempPrinters[ii] = s1;
				ii++;
			}
				
				printerNames=tempPrinters;
		}
        
		printServices = printerNames;
		
        return printServices;
    }

    
    public static boolean isPrinting() {
    	return activeJobs>0;
	}
    
    /**
     * Takes the first JavaFX printer whose name contains the given text, which need not be an
     * exact match, and stops searching there. Its new job replaces printerJob.
     */
    private void selectPrinter(String name) throws PdfException {
        
      	boolean found=false;
       	
    	ObservableSet<Printer> printers = Printer.getAllPrinters();

        Iterator iterator = printers.iterator();
        while(iterator.hasNext()&&!found){
        	
        	Printer printer=(Printer)iterator.next();
        	if(printer!=null && printer.getName().contains(name)){
                
            	printerJob=PrinterJob.createPrinterJob(printer);
            	
            	found=true;
        	}
        }
        
        if(!found){
        	// With no match, the error text is messages[0] followed by the name.
        	throw new PdfException(messages[0]+name);
        }
	}

	/**
	 * Returns the field, while printDocument takes its copy count from the dialog instead.
	 */
	public int getCopies() {
		return copies;
	}

}
