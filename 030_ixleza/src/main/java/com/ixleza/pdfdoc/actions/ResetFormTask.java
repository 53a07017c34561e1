package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.ClonePhase;
import com.ixleza.pdfdoc.midlevel.CloneServices;
import com.ixleza.pdfdoc.midlevel.CloneEvent;
import com.ixleza.pdfdoc.midlevel.CloneTask;

/**
 * This handler is hooked up to the cloneservices for the copied document and takes care of calling the memos of
 * patch operations for the annotation/field writing process for the cloned PdfResetFormAction.
 *
 */
class ResetFormTask implements CloneTask<PatchMemo> {
	final PdfResetFormAction action;
	private static final String patchFailedMessage = decode( "" );
	
	private ResetFormTask( PdfResetFormAction action ){
		this.action = action;
	}
	
	/**
	 * see CloneTask.task().  This implementation will call the patch() method on the memo
	 * of the task event.
	 */
	@Override
	public boolean task( CloneServices cloneServices, CloneEvent<PatchMemo> task ){
	    //start of page write...
	    if( task.eventType == ClonePhase.BEGIN_WRITE_PAGE ){
	    	return task.memo.patch();
	    }
	    else if( task.eventType == ClonePhase.END_DOCUMENT ){
	    	//a patch that fails at the end of the document is an error.
	    	boolean r = task.memo.patch();
	    	if( !r ){
	    		throw new PdfException( ResetFormTask.patchFailedMessage );
	    	}
    		return true;
	    }
	    else{
	    	return false;
	    }
	}
	
	ResetFormTask( PdfResetFormAction action, ResetFormActionAccess access ){
		this( action );
	}
	
	//XOR-decodes an obfuscated string literal with a repeating five-value key.
	private static String decode( String s ){
		char[] chars = s.toCharArray();
		for( int i = 0; i < chars.length; i++ ){
			int key;
			switch( i % 5 ){
				case 0:
					key = 34;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 65;
					break;
			}
			chars[i] = (char)( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}
}
