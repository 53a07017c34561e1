package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal public abstract class PushSink {
    
	private PushSink next;
	
	private boolean open = true;
	
	private static final String[] messages;
	static{
		String key	= "\u001e/u\u0007t";
		String[] data	= {
				""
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
	
	public void wrap(PushSink next){
		if(this.next != null)
			throw new IllegalArgumentException(messages[2]);
		this.next = next;
	}
	
	protected final PushSink getNext(){
		return next;
	}
	
	public long copy(ImageInputStream stream) throws IOException{
		byte[] buff	= new byte[1024];
		int count;
		long total	= 0;
		begin();
		try{
    		while((count = stream.read(buff)) > 0){
    			total	+= push(buff, 0, count);
    		}
		}finally{
		    end();
		}
		return total;
	}
	
	public long copy(ImageInputStream stream, int length) throws IOException{
		byte[] buff	= new byte[1024];
		int total	= length;
		int count;
		long copied		= 0;
		begin();
		while(total > 0){
			count	= stream.read(buff, 0, Math.min(buff.length, total));
			if(count > 0){
				total	-= count;
				copied	+= push(buff, 0, count);
				continue;
			}
			throw new IOException(messages[1]);
		}
		
		return copied + end();
	}
	
	public final int push(byte[] buff, int offset, int count) throws IOException{
            
        if(!open)
            throw new PdfException(messages[3]);
		
        return onPush(buff, offset, count);
	}
	
	public final int push(byte[] buff) throws IOException{
		return push(buff, 0, buff.length);
	}
	
	protected abstract int onPush(byte[] buff, int offset, int count) throws IOException;
		
	
	/**
	 * Prepares this sink to write data to it.
	 * Subclasses should perform any initialization in
	 * <code>onBegin()</code>.
	 */
	public final void begin(){
		if(!open)
			throw new PdfException(messages[0]);
		
		onBegin();
		if(next != null)
			next.begin();
	}
	
	protected abstract void onBegin();
	
	public final long end(){
	    long len	= onEnd();
	    open	= false;
	    if(next != null)
	        len	+= next.end();
	    return len;
	}
	
	/**
	 * Signals to the sink that all data has been pushed to it.
	 * Subclasses should perform any disposal in
	 * <code>onEnd()</code>.
	 */
	protected abstract long onEnd();
	
	public final void reset(){
	    if(open)
	        return;
	    
		if(onReset())
		    open    = true;
		if(next != null)
			next.reset();
	}
	
	protected abstract boolean onReset();
}
