package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.DeferredTask;
import com.ixleza.pdfdoc.midlevel.AnnotationProxy;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.HideAction;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * This type of action manages the visibility of a list of annotations.  PdfAnnotationIdentifiers select
 * which annotations will be manipulated by the action; they identify either form fields or annotations on a page.
 * All targets in the list will be set to the same visibility state.
 */
public class PdfShowHideAction extends PdfAction {
	//Flag determines whether to hide (true) or show (false) the annotations.
	private boolean willHide;
	//List of annotations that identify the annotations to be manipulated with the action.
	private ArrayList<PdfAnnotationIdentifier> identifiers = new ArrayList<PdfAnnotationIdentifier>();
	
	private static final String emptyIdentifiersMessage = decode( "" );
	
	/**
	 * creates a PdfShowHideAction object with the passed flag that determines the desired annotation visibility to be set when the action runs.
	 * @param willHide true to hide the targets, false to show them.
	 */
	public PdfShowHideAction( boolean willHide ){
		this( willHide, new PdfAnnotationIdentifier[0] );
	}
	
	/**
	 * Creates a PdfShowHideAction that has a list of PdfAnnotationIdentifier objects with a specified visibility state.
	 * @param willHide true to hide the targets, false to show them.
	 * @param identifiers the targets of the action.
	 */
	public PdfShowHideAction( boolean willHide, PdfAnnotationIdentifier... identifiers ){
		this.setWillHide( willHide );
		for( PdfAnnotationIdentifier i : identifiers ){
			this.identifiers.add( i );
		}
	}
	
	/**
	 * see PdfAction.getActionType()
	 */
	@Override
	public PdfActionType getActionType(){
		return PdfActionType.HIDE;
	}
	
	/**
	 * @return the list of PdfAnnotationIdentifiers that will be hidden or shown by the action.
	 */
	public List<PdfAnnotationIdentifier> getIdentifiers(){
		return identifiers;
	}
	
	/**
	 * @return true if the action hides, false if it shows.
	 */
	public final boolean getWillHide() {
		return willHide;
	}
	/**
	 * set to true to make the action hide the targets, false to make it show.
	 * @param willHide true to hide the targets, false to show them.
	 */
	public final void setWillHide(boolean willHide) {
		this.willHide = willHide;
	}

	/**
	 * see PdfAction.toMLPdfAction()
	 */
	@Override
	@AtalaInternal
	public Action toMLPdfAction( Catalog doc, PdfDocumentWriter dww ){
		HideAction hideActionObject = new HideAction();
		hideActionObject.setH( this.getWillHide() );
		
		if( this.getIdentifiers().size() == 0 ){
			throw new PdfException( emptyIdentifiersMessage );
		}
		//the easy case... a single target for the hide action.
		if( this.getIdentifiers().size() == 1 ){
			//The single target is a field; the field name is not validated.
			if( this.getIdentifiers().get( 0 ).isField() ){
				hideActionObject.setTString( this.getIdentifiers().get( 0 ).getFieldIdentifier() );
			}
			//The single target is an annotation
			else{
				//reserve a reference and delay writing until the deferred task has resolved the target.
				dww.getReference( hideActionObject );
				hideActionObject.setDelayWriting( true );
				SingleHideTask singleHideTask = new SingleHideTask( this, hideActionObject, doc, this.getIdentifiers().get( 0 ).getPageIndex(), this.getIdentifiers().get( 0 ).getAnnotationIndex() );
				dww.getCloneServices().registerDeferredTask( new DeferredTask<>( new HideTaskHandler( this, null ), singleHideTask ) );
			}
		}
		else{
			hideActionObject.setTList( new ObjectList() );
			//page, annotation and identifier indexes of the annotation targets.
			ArrayList<Integer> pageIndexes     = new ArrayList<Integer>();
			ArrayList<Integer> annotationIndex = new ArrayList<Integer>();
			ArrayList<Integer> objectIndex     = new ArrayList<Integer>();
			for( int i = 0; i < this.getIdentifiers().size(); i++ ){
				//field targets are added by name without validation.
				if( this.getIdentifiers().get( i ).isField() ){
					hideActionObject.getTList().add( this.getIdentifiers().get( i ).getFieldIdentifier() );
				}
				else{
					dww.getReference( hideActionObject );
					hideActionObject.setDelayWriting( true );
					pageIndexes.add( this.getIdentifiers().get( i ).getPageIndex() );
					annotationIndex.add( this.getIdentifiers().get( i ).getAnnotationIndex() );
					objectIndex.add( i );
				}
			}
			//Check to see if any annotations were indexed.  If so, create the annotation hide task to set the
			//annotations to be hidden/shown.
			if( pageIndexes.size() > 0 ){
				MultiHideTask aht = new MultiHideTask( this, hideActionObject, doc, pageIndexes, annotationIndex, objectIndex );
				dww.getCloneServices().registerDeferredTask( new DeferredTask<>( new HideTaskHandler( this, null ), aht ) );
			}
		}
		return hideActionObject;
	}
	
	/**
	 * Static member that will create (or attach to the next action list of an existing PdfAction) a new PdfAction object that is based on a document-stored
	 * hide action.
	 */
	@AtalaInternal
	public static void fromMLPdfHideAction(PdfDocument2 doc, HideAction a, PdfActionList actionList ){
		if( a == null ) return;
		
		PdfShowHideAction newHide = new PdfShowHideAction( a.getH() );
		actionList.add( newHide );
		
		if( a.getT() != null ){
			PdfAnnotationIdentifier identifier = findIdentifier( doc, a.getT() );
			if( identifier != null ){
				newHide.getIdentifiers().add( identifier );
			}
		}
		else if( a.getTString() != null ){
			newHide.getIdentifiers().add( new PdfAnnotationIdentifier( a.getTString() ) );
		}
		else{
			for( Object o : a.getTList() ){
				if( o instanceof String ){
					newHide.getIdentifiers().add( new PdfAnnotationIdentifier( (String)o ) );
				}
				else if( o instanceof Annotation ){
					PdfAnnotationIdentifier identifier = findIdentifier( doc, (Annotation)o );
					if( identifier != null ){
						newHide.getIdentifiers().add( identifier );
					}
				}
			}
		}
		if( a.getNext() != null ){
			for( Object o : a.getNext() ){
				if(o instanceof Action){
					FromMLPdfAction( doc, (Action)o, actionList );
				}
			}
		}
	}
	
	private static PdfAnnotationIdentifier findIdentifier( PdfDocument2 doc, Annotation a ){
		if( a.getP() == null ){
			//no page reference on the annotation: search the annotations of the loaded pages.
			int pageIndex = 0;
			for( AnnotationProxy pp : doc.getCatalog().getPages().getKids() ){
				if( pp.getIsLoaded() ){
					int i = 0;
					for( Object o : pp.getPage().getAnnots() ){
						if( o == a ){
							return new PdfAnnotationIdentifier( pageIndex, i );
						}
						i++;
					}
				}
				pageIndex++;
			}
			return null;
		}
		else{
			int pageIndex = doc.getCatalog().getPageIndexFromProxy( a.getP() );
			boolean wasUnloaded = false;
			if( !a.getP().getIsLoaded() ){
				a.getP().getPage();
				wasUnloaded = true;
			}
			int i = 0;
			for( Object o : a.getP().getPage().getAnnots() ){
				if( o == a ){
					if( wasUnloaded ){
						a.getP().unload( doc );
					}
					return new PdfAnnotationIdentifier( pageIndex, i );
				}
				i++;
			}
			return null;
		}
	}
	
	//XOR-decodes an obfuscated string literal with a repeating five-value key.
	private static String decode( String s ){
		char[] chars = s.toCharArray();
		for( int i = 0; i < chars.length; i++ ){
			int key;
			switch( i % 5 ){
				case 0:
					key = 109;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char)( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}
}
