/*
 * Hands the bytes of an ImageInputStream to an external executable through temporary files and
 * returns what the executable writes as a new in-memory stream. exportToPdf writes the input to a
 * temp file, starts the executable with an export argument and the input and output paths, and
 * waits for it to exit. It then reads the output file back. Both temp files are deleted in a
 * finally block once the process has started.
 */
package com.ixleza.imaging.codec.office.interop.word;

import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class WordConverter {
    private static final String exportArgument;
    private static final String outputSuffix;
    private static final String interruptedMessage;
    private static final String outputPrefix;
    private static final String inputSuffix;
    private static final String inputPrefix;
    static {
	// Each constant is unmasked and interned once, when the class initializes.
	exportArgument     = unmask("");
	outputSuffix       = unmask("");
	interruptedMessage = unmask("");
	outputPrefix       = unmask("");
	inputSuffix        = unmask("");
	inputPrefix        = unmask("");
    }

    private final String executablePath;

    public WordConverter(String executablePath) {
	this.executablePath = executablePath;
    }

    public ImageInputStream exportToPdf(ImageInputStream input) throws IOException {
	File tmpFile = File.createTempFile(inputPrefix, inputSuffix);
	File output  = File.createTempFile(outputPrefix, outputSuffix);
	// The whole input is buffered: a 10000-byte stream is read from offset zero into a 10000-byte
	// array in one readFully call.
	byte[] buffer = new byte[(int) input.length()];
	input.seek(0);
	input.readFully(buffer);
	FileOutputStream fos = new FileOutputStream(tmpFile);
	fos.write(buffer, 0, buffer.length);
	fos.flush();
	fos.close();

	String[] args = new String[] {executablePath, exportArgument,
				      tmpFile.getCanonicalPath(), 
				      output.getCanonicalPath()};
	// Output and error are merged and discarded, so the child cannot stall on a full pipe that
	// nothing here drains.
	Process proc = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	proc.getOutputStream().close();

	try {
	    try {
		// The exit status is not checked; the FileInputStream below throws FileNotFoundException
		// if the child wrote no output file.
		proc.waitFor();
		// read the output file:
		FileInputStream fis = new FileInputStream(output);
		ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = fis.read(buf, 0, buf.length)) != -1) {
		    outBuffer.write(buf, 0, len);
		}
		outBuffer.flush();
		fis.close();		
		// The bytes are copied into memory, so the returned stream survives deletion of the output
		// file in the finally block.
		ImageInputStream res = new ByteArrayImageInputStream(outBuffer.toByteArray());

		return res;
	    } catch (InterruptedException e) {
		// An interrupt during waitFor is reported as an InvalidOperationException carrying the
		// unmasked message.
		throw new InvalidOperationException(interruptedMessage);
	    }
	} finally {
	    if (tmpFile.exists())
		tmpFile.delete();
	    if (output.exists())
		output.delete();
	}
    }

    // Reverses the per-character XOR masking of the stored string constants.
    private static String unmask(String s) {
	char[] chars = s.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    int mask;
	    // The mask is chosen by index modulo 5; index 7, for example, falls to case 2 and uses 43.
	    switch (i % 5) {
		case 0:
		    mask = 46;
		    break;
		case 1:
		    mask = 125;
		    break;
		case 2:
		    mask = 43;
		    break;
		case 3:
		    mask = 49;
		    break;
		default:
		    mask = 71;
		    break;
	    }
	    chars[i] = (char) (chars[i] ^ mask);
	}
	return new String(chars).intern();
    }

}
