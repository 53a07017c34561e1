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

import org.jpedal.PdfDecoder2;
import org.jpedal.PdfPage;
import org.jpedal.examples.viewer.gui.popups.PrintDialog;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.exception.PdfException;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.LogUtils;

/**
 * Controls printing of documents.
 */
public class PrintController implements PrintTask {

	/** Controls how many copies are sent to the printer */
	public int copyCount = 1;

	/** Stores the first page to be printed by the document. */
	private int startPage = 1;

	/** Stores the last page to be printed by the document. */
	private int endPage = 1;

	/** Stores the duplex print mode of the document: 8 all pages, 16 odd pages, 32 even pages. */
	private int duplexMode = 8; //all pages

	/** Determines if printing has been aborted. */
	private boolean aborted = false;

	/** Determines if printing has completed. */
	private boolean finished = false;

	/** Decides how many jobs are being printed. */
	private static int copies = 0;

	/** The job that printing is performed on. */
	private PrinterJob printerJob;

	/** Whether a message is shown in the viewer once printing ends. */
	public static boolean showErrors = true;

	/** Print settings chosen in the print dialog. */	
	private PrintSettings settings;

	/** Masked message texts, decoded when the class loads. */
	private static final String[] errorStrings = {decode(""), decode("")};

	/**
	 * Reverses the XOR masking of a message text.
	 */
	private static String decode(final String masked) {
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 121;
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
	 * Returns the number of copies.
	 * @return the number of copies
	 */
	public int getCopies(){
		return copyCount;
	}

	/**
	 * Prints the document from the decoder based on user input via a Print Dialog.
	 * @param pdfDecoder A PdfDecoder instance, determines which document will be printed.
	 * @param currentGUI A ViewerGUI instance, provides methods for communicating with the rest of the viewer.
	 * @param printList Printers to leave out of the printer list, or null to list all.
	 * @param defaultPrinterName The name of the printer
	 */
	@Override
	public void print(final PdfDecoder2 pdfDecoder, final ViewerGui currentGUI, String printList, String defaultPrinterName) {

		final String documentName = pdfDecoder.getFileName();

		copies ++;
		String[] printerList = findPrinters(printList);
		final PrintDialog printDialog = (PrintDialog) currentGUI.showPrintDialog(printerList, defaultPrinterName);
		settings = printDialog;

		//Print thread; a daemon thread does not keep the JVM alive
		final Thread thread = new PrintThread(this, documentName, currentGUI);
		thread.setDaemon(true);

		thread.start();
	}

	/**
	 * Prints the selected range of pages for each copy.
	 */
	private void printPage(final PdfPage page, final ViewerGui currentGUI, int pageNum) throws Exception{

		page.setPageNumber(pageNum);
		page.decodePage();
		page.displayPage(pageNum);

		final Printer printer = printerJob.getPrinter();

		final Iterator<Paper> paperIterator=printer.getPrinterAttributes().getSupportedPapers().iterator();
		Paper paper=printer.getDefaultPageLayout().getPaper();

		double pageWidth=settings.getSelectedPaper().getWidth();
		double pageHeight=settings.getSelectedPaper().getHeight();

		if (settings.isPageSizeFromPdf()) {
			//find pageSize
			pageWidth=page.getPdfPageData().getMediaBoxWidth(pageNum);
			pageHeight=page.getPdfPageData().getMediaBoxHeight(pageNum);
		}

		//find best size match
		while(paperIterator.hasNext()) {
			final Paper paperEntry=paperIterator.next();
			if((Math.abs(pageWidth-paperEntry.getWidth())<Math.abs(pageWidth-paper.getWidth())) && (Math.abs(pageHeight-paperEntry.getHeight())<Math.abs(pageHeight-paper.getHeight()))) {
				paper=paperEntry;
			}
		}

		//set applicable margins
		final float[] extraMargins = ((PrintDialog)settings).getMargins();

		//create layout
		final PageLayout layout = printer.createPageLayout(paper, PageOrientation.PORTRAIT, extraMargins[0], extraMargins[1], extraMargins[2], extraMargins[3]);

		boolean scaleFurther=false;

		//rotate page if not in print format
		if(settings.isAutoRotateAndCenter()) {
			final boolean pageFormatLandscape=page.getBoundsInParent().getWidth()>page.getBoundsInParent().getHeight();
			scaleFurther=pageFormatLandscape!=paper.getWidth()>paper.getHeight();
		}

		double translateX=0,translateY=0,translateLLX=0,translateLLY=0;

		if(settings.isAutoRotateAndCenter()) {
			translateX=page.getBoundsInParent().getWidth()/2;
			translateY=page.getBoundsInParent().getHeight()/2;
			translateLLX=(layout.getPrintableWidth()-page.getBoundsInParent().getWidth())/2;
			translateLLY=(layout.getPrintableHeight()-page.getBoundsInParent().getHeight())/2;
		}

		//centre the page within the printable area and rotate it about its centre if needed
		final int transformCount=page.getTransforms().size();
		if (settings.isAutoRotateAndCenter()) {
			page.getTransforms().add(new Translate(translateLLX,translateLLY));
			if(scaleFurther) {
				page.getTransforms().add(new Rotate(90,translateX,translateY));
			}
		}

		//set page layout in the job
		printerJob.getJobSettings().setPageLayout(layout);

		//swap start and endPage if necessary
		if (settings.isReversed()){
			final int temp = startPage;
			startPage = endPage;
			endPage = temp;
		}

		//print
		if (printerJob!= null){
			for (int j = settings.getCopies(); j >0; j--){	//copies loop
				int i = startPage;
				while (i != endPage){

					if (duplexMode == 8 || (duplexMode == 16 && i % 2 == 1)){ //all pages, or odd pages only
						scalePage(page, layout, i);

						page.setPageNumber(i);
						page.decodePage();
						page.displayPage(i);

						printerJob.printPage(page);
					}else if (duplexMode == 32 && i % 2 == 0){ //even pages only
						scalePage(page, layout, i);

						page.setPageNumber(i);
						page.decodePage();
						page.displayPage(i);

						printerJob.printPage(page);
					}

					if(settings.isReversed()){ //handle case when endPage < startPage, i.e. back to front printing
						i--;
					}
					else{
						i++; //cover normal case of printing, from front to back
					}
				}

				//print the last page of the range
				if (duplexMode == 8 || (duplexMode == 16 && i % 2 == 1)){
					scalePage(page, layout, i);

					page.setPageNumber(i);
					page.decodePage();
					page.displayPage(i);

					printerJob.printPage(page);
				}else if (duplexMode == 32 && i % 2 == 0){
					scalePage(page, layout, i);

					page.setPageNumber(i);
					page.decodePage();
					page.displayPage(i);

					printerJob.printPage(page);
				}

			}
			printerJob.endJob();
		}
		page.getTransforms().remove(transformCount, page.getTransforms().size());

		if (aborted){
			//Do nothing if print is aborted
		}else if (showErrors){
			currentGUI.showMessageDialog(LogUtils.getMessage(errorStrings[1]));
		}
	}

	/**
	 * Scales the page to the printable area if a fit or shrink option is selected.
	 * @param decoder A PdfDecoder instance for the document.
	 * @param layout A PageLayout instance of the current document.
	 * @param pageNum The index of the page to be printed.
	 */
	private void scalePage(final PdfDecoder2 decoder, final PageLayout layout, final int pageNum){
		final double scaleX = layout.getPrintableWidth()/decoder.getPdfPageData().getCropBoxWidth(pageNum);
		final double scaleY = layout.getPrintableHeight()/decoder.getPdfPageData().getCropBoxHeight(pageNum);
		double scale = 1;

		final int scaling = settings.getPageScaling();
		switch (scaling){
		case 1: //fit to page
			scale = scaleX;
			if (scaleY < scaleX) {
				scale = scaleY;
			}
			break;

		case 2: //fit to page, but never enlarge
			scale = scaleX;
			if (scaleY < scaleX) {
				scale = scaleY;
			}
			if (scale > 1) {
				scale = 1;
			}
			break;

		default:
			break;
		}

		decoder.setPageScaling((float)scale, pageNum);
	}

	/**
	 * Finds all functional printers on the current host machine.
	 * @param printList Printers to leave out, or null to list all.
	 * @return A <code>String</code> array of the printers.
	 */
	public static String[] findPrinters(final String printList){
		final PrintService[] printerList = java.awt.print.PrinterJob.lookupPrintServices();
		final int size = printerList.length;
		String[] returnValues = new String[size];

		if(printList != null){

			final String[] testPrinter = printList.split("");
			int count = 0;

			for (final PrintService eachPrinter : printerList){

				boolean include = true;
				final String printerName = eachPrinter.getName();

				for(final String eachTest : testPrinter){
					if (eachTest.contains("")){
						if (printerName.contains(eachTest.replace("","").trim())) {
							include = false;
						}
					}else if (printerName.equalsIgnoreCase(eachTest.toLowerCase())){
						include = false;
					}
				}

				if (include){
					returnValues[count] = printerName;
					count ++;
				}

			}

			final String[] finalString = returnValues;
			returnValues =new String[count];
			System.arraycopy(finalString, 0, returnValues, 0, count);
		}else {
			//no filter, so list every printer
			for (int i = 0; i < size; i++) {
				returnValues[i] = printerList[i].getName();
			}
		}

		return returnValues;
	}

	/**
	 * Determines whether a printer is being used for printing
	 * @return True for as long as printing is underway, otherwise false
	 */
	public static boolean isPrinting(){
		if (copies > 0){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Select the printer using its name.
	 * 
	 * @param name printer name or substring of printer name
	 * @throws PdfException  if no printer matches specified parameter
	 */
	private void selectPrinter(final String name)  throws PdfException{

		final ObservableSet<Printer> allPrinters = Printer.getAllPrinters();

		boolean found=false;
		for(final Printer printer:allPrinters) {
			if((printer!=null) && (printer.getName().contains(name))) {
				found=true;
				printerJob = PrinterJob.createPrinterJob(printer);
				break;
			}
		}

		if(!found) {
			throw new PdfException(errorStrings[0]+name);
		}
	}

	static PrintSettings getSettings(PrintController pt){
		return pt.settings;
	}

	static void selectPrinterByName(final PrintController printTask, final String name)  throws PdfException{
		printTask.selectPrinter(name);
	}

	static int setDuplexMode(final PrintController printTask, final int duplexMode) {
		printTask.duplexMode=duplexMode;
		return duplexMode;
	}

	static boolean setFinished(final PrintController printTask, final boolean finished) {
		printTask.finished=finished;
		return finished;
	}

	static boolean isFinished(final PrintController printTask) {
		return printTask.finished;
	}

	static int setStartPage(final PrintController printTask, final int startPage) {
		printTask.startPage=startPage;
		return startPage;
	}

	static int getStartPage(final PrintController printTask) {
		return printTask.startPage;
	}

	static int setEndPage(final PrintController printTask, final int endPage) {
		printTask.endPage=endPage;
		return endPage;
	}

	static PrinterJob getPrinterJob(PrintController pc) {
		return pc.printerJob;
	}

	static void printPageOf(PrintController pc, final PdfPage decodedData, final ViewerGui currentGUI, int startPage) throws Exception {
		pc.printPage(decodedData, currentGUI, startPage);
	}

	static int releaseJob() {
		return copies--;
	}
}
