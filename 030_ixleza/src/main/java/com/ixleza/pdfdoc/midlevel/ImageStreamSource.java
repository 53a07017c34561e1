/*
 * Adapts an ImageInputStream to the PullSource chain. Each pull reads the next byte from the
 * stream, and reset seeks back to the position the stream had when this source was built. Wrapping
 * it around another source throws, so it can only sit at the inner end of a chain.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A filter that takes an <code>ImageInputStream</code> and makes it
 * available to be used a a filter source.
 */
@AtalaInternal public class ImageStreamSource extends PullSource {
    ImageInputStream stream;
    long startPosition;

	private static final String[] messages;
	static{
		String key	= "N%A4r";
		String[] data	= {
				""
,				""
,				""
,				};
		for(int i = 0; i < data.length; i++){
			StringBuffer buff	= new StringBuffer();
			char[] temp	= data[i].toCharArray();
			for(int ii = 0; ii < temp.length; ii++){
				int ch	= temp[ii];
				ch	= ch ^ key.charAt(ii%key.length());
				buff.append((char)ch);
				
			}
			data[i]	= buff.toString().intern();
		}
		messages	= data;
	}
	
    public ImageStreamSource(ImageInputStream stream){
        if(stream == null)
            throw new IllegalArgumentException(messages[2]);
        this.stream = stream;
        try{
            // The start is recorded so onReset rewinds to here rather than to byte 0, which keeps
            // bytes read before construction out of the pulled data.
            this.startPosition = stream.getStreamPosition();
        }catch(IOException e){
            throw new PdfException(messages[1]+e.getMessage());
        }
    }
    
    @Override
    protected void onBegin() {}

    @Override
    protected void onEnd() {}

    @Override
    protected boolean onReset(){
        try{
            stream.seek(startPosition);
        }catch(IOException e){
            // A failed seek is reported as false, which PullSource.reset turns into a
            // PdfException.
            return false;
        }
        return true;
    }

    @Override
    protected int onPull() throws IOException{
    	// ImageInputStream.read returns -1 at end of stream, the end marker that pull callers loop
    	// on.
    	return stream.read();
    }

    @Override
    protected void onWrap(){
        throw new PdfException(messages[0]);
    }


}
