package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal public abstract class PullSource {
    
	private PullSource prev;
	
    private boolean open = true;
    
	private static final String[] messages;
	static{
		String key	= "vls=I";
		String[] data	= {
				""
,				""
,				""
,				""
,				""
,				""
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
	
	/**
	 * Called to wrap this <code>PullSource</code>
	 * around another.
	 * A <code>PullSource</code> can only be wrapped once.
	 * @param prev the <code>PullSource</code> to wrap
	 */
	public final void wrap(PullSource prev){
		if(this.prev != null)
			throw new IllegalArgumentException(messages[3]);
		
		this.prev = prev;
		onWrap();
	}

	protected abstract void onWrap();
	
	protected final PullSource getPrev(){
		return this.prev;
	}
	
	/**
	 * Should be called to allow a pull source to
	 * prepare itself to be used.
	 * Derived classes should perform any initialization in
	 * <code>onBegin</code>.
	 */
	public final void begin(){
		if(!open)
			throw new PdfException(messages[4]);
		
		onBegin();
		if(prev != null)
			prev.begin();
	}

	protected abstract void onBegin(); 
	
	/**
	 * Should be called to allow the pull source to 
	 * dispose of any used resources.
	 * Derived classes should perform any disposal in
	 * <code>onEnd</code>.
	 */
	public final void end(){
		if(!open)
			throw new PdfException(messages[2]);
		
		onEnd();
		open = false;
		if(prev != null)
			prev.end();
	}
	
	protected abstract void onEnd();


	public final void reset(){
		if(!onReset())
			throw new PdfException(messages[5]);
		if(prev != null)
			prev.reset();
		open = true;
	}
	
	protected abstract boolean onReset();
	
	/**
	 * Used to pull a single byte from the pull source.
	 * @return the value of the byte pulled, as an int. Returns -1 if the end of the data is reached
	 * @throws IOException
	 */
	public final int pull() throws IOException{
        if(!open)
            throw new PdfException(messages[6]);
        
		return onPull();
	}
	
	/**
	 * Pulls specified data from the pull source
	 * @param buff the byte[] to write the data to
	 * @param offset the position in the buffer to start from
	 * @param count the number of bytes to pull
	 * @return an int that indicates the actual number of bytes pulled
	 * @throws IOException
	 */
	public final int pull(byte[] buff, int offset, int count) throws IOException{
	    if(!open)
	        throw new PdfException(messages[7]);
	    
	    int i = 0;
	    while(i < count) {
	        final int val	= onPull();
	        if(val < 0)
	            return i;
	        buff[offset+i]	= (byte)val;
	        i++;
	    }
	    return i;
	}
	
	/**
	 * Derived classes should implement this method to pull data from
	 * the original source.
	 * @return the value of the next byte, or -1 if the end of the data is reached
	 * @throws IOException
	 */
	protected abstract int onPull() throws IOException;
	
	/**
	 * Outputs all the data available from the pull source into
	 * an <code>InputStream</code>.
	 * @return an <code>InputStream</code> containing the data read from the pull source
	 */
	public InputStream toInputStream(){
		ByteArrayOutputStream buff	= new ByteArrayOutputStream();
        try{
            begin();
    		int b;
    		while((b = pull()) >= 0)
    			buff.write((byte)b);
    		end();
    		byte[] data	= buff.toByteArray();
            return new ByteArrayInputStream(data);
        }catch(IOException e){
            throw new PdfException(messages[1]);
        }
	}
	
	/**
	 * Returns the buffer the data was written to, positioned at its start.
	 * @return an <code>ImageInputStream</code> containing the data read from the pull source
	 */
	public ImageInputStream toImageInputStream(){
		MemoryImageOutputStream buff	= new MemoryImageOutputStream();
        try{
            begin();
    		int b;
    		while((b = pull()) >= 0)
    			buff.write((byte)b);
    		end();
    		buff.seek(0);
    		return buff;
        }catch(IOException e){
            throw new PdfException(messages[0]);
        }
	}
	
	public void copyTo(ImageOutputStream stream) throws IOException{
	    begin();
	    int b;
	    while((b = pull()) >= 0) {
	        stream.write((byte)b);
	    }
	    end();
	    stream.seek(0);
	}
	
	public void copyTo(PushSink next, int chunk) throws IOException{
        begin();
        next.begin();
        byte[] bytes = new byte[chunk];
        int count;
        while((count = pull(bytes, 0, chunk)) > 0) {
            next.push(bytes, 0, count);
        }
        next.end();
        end();
	}
}
