/*
 * Prints a loaded PDF through JavaFX printing. printDocument collects printer names, shows the
 * print dialog and starts a daemon thread that finds the chosen JavaFX printer. That thread copies
 * copies, page mode and page range from the dialog into fields, then calls printPage. printPage
 * picks the closest paper and builds a page layout, may centre and rotate the decoder node with
 * added transforms, and prints each copy over the page range with per-page scaling. It then ends
 * the job, removes only the transforms it added and may show a completion message. The static
 * activeJobs counter rises before the dialog and falls when the worker finishes, and hasActiveJobs
 * reports it.
 */
package org.jpedal.examples.viewer.utils;

import java.util.Iterator;

import javafx.collections.ObservableSet;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

import javax.print.PrintService;

import org.jpedal.PdfDecoderFX;
import org.jpedal.PdfDecoderInt;
import org.jpedal.examples.viewer.gui.popups.PrintDialog;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.exception.PdfException;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.Messages;

public class PrintManager implements PrintAction{
	
	//page modes: 8 = all pages, 16 = odd pages only, 32 = even pages only
	private int firstPage = 1, lastPage = 1, pageMode = 8;
	/**
	 * Overwritten from the dialog on the worker thread; the printing loop itself reads the copy
	 * count from settings, not from this field.
	 */
	public int copies = 1;
	private boolean aborted;
	/**
	 * Set only after printPage returns without throwing, so it stays false after any failure.
	 */
	private boolean finished;
	
	/**
	 * Null until findPrinter succeeds, and replaced on each print request.
	 */
	private PrinterJob printerJob;
	
	/**
	 * When false, printPage skips its completion message dialog.
	 */
	public static boolean reportErrors=true; 
	
	/**
	 * Static, so it counts jobs across all PrintManager instances.
	 */
	private static int activeJobs;
	
	/**
	 * Set from the dialog in printDocument and read throughout printPage; printPage casts it to
	 * PrintDialog again to get margins.
	 */
	private PrintSettings settings;
	
	public int getCopies() {
		return this.copies;
	}
	
	@Override
    public void printDocument(final PdfDecoderInt decode_pdf, final ViewerGui currentGUI, final String printerName, final String scalingText) {

        // Captured before the thread starts so the job is named after the open file.
        final String title = decode_pdf.getFileName();
        // Incremented on the calling thread and decremented only in the worker's finally block, so
        // hasActiveJobs stays true until printing ends or fails.
        activeJobs++;

        // printerName acts as an exclusion list here, not as a printer to select.
        final String[] printers = findPrinters(printerName);
        settings = (PrintDialog) currentGUI.showPrintDialog(printers, scalingText);

        // Printing runs off the calling thread; any exception is printed and swallowed, leaving
        // finished false.
        final Thread sendToPrinter = new Thread() {
            @Override
            public void run() {
                
                try {

                    //get printer settings
                    findPrinter(settings.getPrinterName());
                    printerJob.getJobSettings().setJobName(title);

                    copies = settings.getCopies();

                    //set values chosen in the popup
                    pageMode = settings.getPageMode();
                    firstPage = settings.getFirstPage();
                    lastPage = settings.getLastPage();

                    // firstPage is decoded first so the node bounds used for rotation and centring
                    // reflect a real page.
                    printPage((PdfDecoderFX) decode_pdf, currentGUI, firstPage);

                    finished = true;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    activeJobs--;
                }
            }
        };
        // Daemon, so an unfinished print does not keep the JVM alive on exit.
        sendToPrinter.setDaemon(true);
        sendToPrinter.start();
    }

	
	private void printPage(final PdfDecoderFX vobject, 
            final ViewerGui currentGUI, final int ii) throws Exception {
		vobject.setPageNumber(ii);
		vobject.clearScreen();
		vobject.decodePage(ii);
		
		Printer printer=printerJob.getPrinter();

		//get paper size and layout
		Iterator<Paper> paperSizes = printer.getPrinterAttributes().getSupportedPapers().iterator();
		// Starts from the printer's default paper. A candidate replaces it only if it is closer in
		// both width and height; e.g. target 595x842 against default 612x792 (diffs 17, 50) is
		// replaced by a 595x842 paper (diffs 0, 0).
		Paper newPaper = printer.getDefaultPageLayout().getPaper();
		
		double pageWidth=settings.getPaperSize().getWidth(),
		pageHeight= settings.getPaperSize().getHeight();

		// With this option the page's media box replaces the dialog paper size as the target.
		if(settings.usePdfPageSize()){
			pageWidth = vobject.getPdfPageData().getMediaBoxWidth(ii);
			pageHeight = vobject.getPdfPageData().getMediaBoxHeight(ii);
		}

		//work out which paper size is best
		while(paperSizes.hasNext()) {
			try {
				final Paper possPaper = paperSizes.next();
				if (Math.abs(pageWidth - possPaper.getWidth()) < Math.abs(pageWidth - newPaper.getWidth())
						&& Math.abs(pageHeight - possPaper.getHeight()) < Math.abs(pageHeight - newPaper.getHeight())) {
					newPaper = possPaper;
				}
			}catch (Exception e) {
				throw e;
			}
		}
		
		// The four values are passed as left, right, top and bottom margins, in that order.
		float[] border= ((PrintDialog) settings).getPrintMargins();
		final PageLayout pageLayout=printer.createPageLayout(newPaper, PageOrientation.PORTRAIT, border[0], 
				border[1], border[2], border[3]);
		
		//work out if we have to rotate page
		boolean rotate=false;
		try{
			if(settings.isAutoRotateAndCenter()){
			boolean isPageOrientationLandscape=vobject.getBoundsInParent().getWidth() > 
				vobject.getBoundsInParent().getHeight();
			
			boolean isPaperOrientationLandscape=newPaper.getWidth()>newPaper.getHeight();
			
			// Example: node bounds 800x600 are landscape, and portrait paper gives rotate = true.
			rotate=(isPageOrientationLandscape!=isPaperOrientationLandscape);
			}
		}catch(Exception e){
			throw e;
		}

		//set any custom settings and rotation for page
		Translate t;
		Rotate r;
		double xRotation=0,yRotation=0;
		
		// The rotation pivot is the centre of the node's current bounds.
		if(settings.isAutoRotateAndCenter()){
			xRotation=vobject.getBoundsInParent().getWidth()/2;
			yRotation=vobject.getBoundsInParent().getHeight()/2;
		}
		// Remembered so the transforms added below can be stripped afterwards, leaving any earlier
		// ones in place.
		final int transformCount=vobject.getTransforms().size();
		try{
			if(settings.isAutoRotateAndCenter()){
						
				 // Offsets the node by half the leftover printable space; printable width 540 with
				 // node width 500 shifts it 20 right.
				 t=new Translate((pageLayout.getPrintableWidth()-vobject.getBoundsInParent().getWidth())/2, 
						 (pageLayout.getPrintableHeight()-vobject.getBoundsInParent().getHeight())/2);
				
				 vobject.getTransforms().add(t);
				
				if(rotate){
					r=new Rotate(90,xRotation,yRotation);
					vobject.getTransforms().add(r);
				}
			}
		}catch(Exception e){
			throw e;
		}

		//set printerJob to have values
		printerJob.getJobSettings().setPageLayout(pageLayout);

		//print in reverse order by swapping first and last page
		if (settings.isPagesReversed()) {
			final int backupFirst = lastPage;
			final int backupLast = firstPage;
			lastPage = backupLast;
			firstPage = backupFirst;
		}
	
		if (printerJob != null) {

			// Each copy prints the whole range before the next copy starts.
			for (int jj = settings.getCopies(); jj > 0; jj--) {

				int ii2;
				// Uses != so it works in either direction, and it exits on lastPage without
				// printing it; reversed 5 to 2 visits 5, 4, 3.
				for (ii2 = firstPage; ii2 != lastPage;) {
					// if odd or even
					try {
						// Any pageMode other than 8, 16 or 32 prints no pages but still ends the
						// job.
						if (pageMode == 8) {
							// Scaling is set before decoding so the decoded page uses it.
							scalePage(vobject, pageLayout, ii2);
							vobject.setPageNumber(ii2);
							vobject.clearScreen();
							vobject.decodePage(ii2);
							printerJob.printPage(vobject);
						} else if ((pageMode == 16) && (ii2 % 2 == 1)) {
							scalePage(vobject, pageLayout, ii2);
							vobject.setPageNumber(ii2);
							vobject.clearScreen();
							vobject.decodePage(ii2);
							printerJob.printPage(vobject);
						} else if ((pageMode == 32) && (ii2 % 2 == 0)) {
							scalePage(vobject, pageLayout, ii2);
							vobject.setPageNumber(ii2);
							vobject.clearScreen();
							vobject.decodePage(ii2);
							printerJob.printPage(vobject);
						}
					} catch (Exception e) {
						throw e;
					}

					if (settings.isPagesReversed()) {
						ii2--;
					} else {
						ii2++;
					}
				}

				//the loop stops before the last page so print it here
				if ((pageMode == 8) || ((pageMode == 16) && (ii2 % 2 == 1)) || ((pageMode == 32) && (ii2 % 2 == 0))) {
					scalePage(vobject, pageLayout, ii2);
					vobject.setPageNumber(ii2);
					vobject.clearScreen();
					vobject.decodePage(ii2);
					printerJob.printPage(vobject);
				}
			}
			printerJob.endJob(); //end job
		}
		// Removes everything added after transformCount, restoring the node's earlier transforms.
		vobject.getTransforms().remove(transformCount, vobject.getTransforms().size());
		
		

		// The completion message appears only when not aborted and reportErrors is true.
		if(aborted){
		
		}else if(reportErrors)
			currentGUI.showMessageDialog(Messages.getMessage(MESSAGES[0]));

	}
	
	//scale page respective to settings
	private void scalePage(PdfDecoderInt decode_pdf, 
            PageLayout layout, int ii) {

		// Scales compare the printable area with the page's crop box. Example: 540x720 against
		// 612x792 gives 0.882 and 0.909, and fit to page takes the smaller, 0.882.
		double pageHeight = layout.getPrintableHeight();
		double pageWidth = layout.getPrintableWidth();

		double pdfWidth =decode_pdf.getPdfPageData().getCropBoxWidth(ii);
		double pdfHeight = decode_pdf.getPdfPageData().getCropBoxHeight(ii);

		double widthScale = pageWidth / pdfWidth;
		double heightScale = pageHeight / pdfHeight;

		double scale = 1;

		//scale correctly
		switch (settings.getPageScalingMode()) {
		
			case 1: //fit to page

				scale = widthScale;
				if (heightScale < widthScale)
					scale = heightScale;
				break;

			case 2: //shrink to fit, never enlarge
				scale = widthScale;
				if (heightScale < widthScale)
					scale = heightScale;

				// A 300x400 crop box in 540x720 gives 1.8, which is capped to 1; any other scaling
				// mode leaves scale at 1.
				if (scale > 1)
					scale = 1;
				break;

		}
		decode_pdf.setPageScaling((float)scale, ii);
	}
	
	public static String[] findPrinters(String printerName) {

		// Uses the AWT print service lookup for names, while findPrinter matches against JavaFX
		// printers.
		final PrintService[] printService = java.awt.print.PrinterJob.lookupPrintServices();
		String[] services=new String[printService.length];
		
		// With a null argument every service name is returned unfiltered.
		if(printerName!=null){

			//expand to find printers to exclude
			final String[] ex =printerName.split("");
			int count=0;
			
			boolean add;
			
			for(PrintService ps:printService){
				
				add=true;
				// The parameter is reused to hold each service's name from here on.
				printerName=ps.getName();

				//check name is ok
				for(final String aSkip:ex){
					if(aSkip.contains("")) {
						if(printerName.contains(aSkip.replace("", "").trim()))
							add=false;
					}else if(printerName.equalsIgnoreCase(aSkip.toLowerCase()))
						add=false;
				}

				if(add){
					services[count]=printerName;
					count++;
				}
			}
			String[] servicesCpy=services;
			
			//add to array
			services=new String[count];
			System.arraycopy(servicesCpy, 0, services, 0, count);

		}else{
			
			for(int i=0; i<services.length;i++)
				services[i]=printService[i].getName();
			
		}

		return services;
	}
	
	public static boolean hasActiveJobs() {
		return activeJobs>0;
	}
	
	private void findPrinter(String printerName) throws PdfException{
		
		final ObservableSet<Printer> prnSet = Printer.getAllPrinters();
		boolean addedPrinter=false;

		// Stops at the first printer whose name contains printerName (case-sensitive substring),
		// so a short name picks whichever matching printer the set yields first.
		for(final Iterator dp = prnSet.iterator(); dp.hasNext() && !addedPrinter;){
			final Printer p = (Printer)dp.next();
			if(p != null && p.getName().contains(printerName)){
				printerJob = PrinterJob.createPrinterJob(p);
				addedPrinter=true;
			}
		}
		
		// With no match, printerJob keeps its previous value and the error message has the
		// requested name appended.
		if(!addedPrinter)
			throw new PdfException(MESSAGES[1]+printerName);

	}

	private static final String[] MESSAGES;
	static
	{
		String temp;
		int index;
		char c;
		String ASCII;
		char[] chars;
		index=0;
		// Entry 0 is the message key for the completion dialog and entry 1 is the prefix for the
		// printer-not-found error.
		String [] sArray = new String [2];
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		ASCII="";
		temp=new String(ASCII.toCharArray());
		sArray[index++]=temp.intern();
		MESSAGES = sArray;

		for(index = 0;index < MESSAGES.length;index++)
		{
			chars= MESSAGES[index].toCharArray();
			for(c = 0;c < chars.length;c++)
			{
				// Same position-based XOR scheme as PopupErrors, with a different five-value key;
				// position 6 gives 6 % 5 = 1 and uses 61.
				switch(c%5)
				{
				case 0 :
					chars[c]=(char)(chars[c]^102); 
					break;
				case 1 :
					chars[c]=(char)(chars[c]^61); 
					break;
				case 2 :
					chars[c]=(char)(chars[c]^114); 
					break;
				case 3 :
					chars[c]=(char)(chars[c]^49); 
					break;
				default :
					chars[c]=(char)(chars[c]^97); 
					break;
				}
			}
			MESSAGES[index] = new String(chars).intern();
		}
	} 
	
}
