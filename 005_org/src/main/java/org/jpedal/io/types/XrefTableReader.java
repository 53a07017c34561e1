/*
 * Rebuilds a map of object references by scanning the whole file line by line from the start. A
 * line containing messages[1] has its leading number recorded in the XrefTable with the byte
 * offset where that line begins. A line containing messages[9] supplies the file ID, taken from
 * just past messages[4] through the next 'R'. A line containing messages[5] aborts with a
 * PdfException. Seek and read errors are only logged, and the scan stops when readLine returns
 * null.
 */
package org.jpedal.io.types;

import org.jpedal.exception.PdfException;
import java.io.RandomAccessFile;
import org.jpedal.utils.LogWriter;

public class XrefTableReader {



	public static  String readXrefTable(RandomAccessFile currentFilePos, XrefTable xref) throws PdfException {
		if (LogWriter.isOutput()) {
			LogWriter.writeLog(messages[8]);
		}

		// returned unchanged when no line yields an ID
		String fileID = "";
		String line=null;
		String nos;
		int pos = 0;
		
		//setup so we always at start of file
		try {
			currentFilePos.seek(0);
		} catch (Exception e1) {
			if (LogWriter.isOutput()) {
				LogWriter.writeLog(messages[2]+e1+ messages[7]);
			}
		}
		
		//scan whole file creating map of references
		do {
			
			try {
				// offset is taken before readLine so it points at the start of the line being read
				pos = (int) currentFilePos.getFilePointer();
				line = currentFilePos.readLine();

			} catch (Exception e) {
				if (LogWriter.isOutput()) {
					LogWriter.writeLog(messages[6]+e+ messages[3]);
				}
			}
			if(line==null){  //end of file
				break;
			}

			if (line.contains(messages[1])) {
				// the reference number is the text before the first space, e.g. "12 0 ..." gives
				// 12
				final int startRef = line.indexOf(32);
				if (startRef > 0) {
					nos = line.substring(0, startRef);
					final int ref = Integer.parseInt(nos);

					xref.addEntry(ref,  pos, 1, false, true);
				}
			} else if (line.contains(messages[9])) { //read fileID
				final int startRef = line.indexOf(messages[4]) + 5;

				// the ID runs up to and includes the 'R', then surrounding spaces are trimmed
				final int pp = line.indexOf('R', startRef);
				if (pp > -1) {
					fileID = line.substring(startRef, pp + 1);
					fileID = fileID.trim();
				}

			} else if (line.contains(messages[5])) {
				throw new PdfException(messages[0]);
			}
		} while (true);

		return fileID;
	}

	private static final String[] encodedMessages = {
			/******** 0 ********/
			  "",
			/******** 1 ********/
			  "",
			/******** 2 ********/
			  "",
			/******** 3 ********/
			  "",
			/******** 4 ********/
			  "",
			/******** 5 ********/
			  "",
			/******** 6 ********/
			  "",
			/******** 7 ********/
			  "",
			/******** 8 ********/
			  "",
			/******** 9 ********/
			  ""
	};

	/**
	 * decoded copies of encodedMessages, filled once at class load by the static block below,
	 * before any call to readXrefTable
	 */
	private static final String[] messages =new String[10];
	static {
		decode(encodedMessages,messages);
	}

	private static void decode(final String[] src, final String[] des) {

		String value;
		char[] chars;
		int length;
		// fixed count of 10 matches the size of both arrays
		for(int ii=0;ii<10;ii++) {
			value = src[ii];

			chars=value.toCharArray();
			length=chars.length;
			for(int i=0;i< length;i++){
				
				// each char is XORed with a value picked by its position mod 5, and the result is
				// interned before being stored
				switch (i % 5) {

					case 1:
						chars[i] ^= 23;
						break;
					case 3:
						chars[i] ^= 112;
						break;
					case 0:
						chars[i] ^= 109;
						break;
					case 2:
						chars[i] ^= 108;
						break;
					default:
						chars[i] ^= 92;
						break;
				}
			}


			value=new String(chars).intern();
			des[ii]=value;
		}

	}

}
