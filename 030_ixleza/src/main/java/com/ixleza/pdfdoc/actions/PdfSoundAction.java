package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.multimedia.Sound;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.MLSoundAction;
import com.ixleza.pdfdoc.midlevel.SoundObject;
import com.ixleza.products.AtalaInternal;

/**
 * This action causes a sound to be played from within the document viewer.
 */
public class PdfSoundAction extends PdfAction {
	
	private static final String[] messages = {
		decode( "" ),
		decode( "" )
	};
	
	private double volume = 1.0D;
	private Sound  sound;
	private boolean isSynchronous;
	private boolean repeat;
	private boolean mixWithPlayingSounds;
	
	/**
	 * creates an empty sound action.  The sound will NOT be valid and the object cannot be written to a PDF.
	 */
	public PdfSoundAction(){ ; }
	
	/**
	 * creates a valid PdfSoundAction wrapping a valid Sound object.
	 * @param sound the sound to play; must not be null.
	 */
	public PdfSoundAction( Sound sound ){
		if( sound == null ){
			throw new IllegalArgumentException( PdfSoundAction.messages[0] );
		}
		this.setSound( sound );
	}

	/**
	 * see PdfAction.getActionType
	 */
	@Override
	public PdfActionType getActionType(){
		return PdfActionType.PLAY_SOUND;
	}
	
	/**
	 * see PdfAction.toMLPdfAction
	 */
	@Override
	@AtalaInternal
	public Action toMLPdfAction( Catalog doc, PdfDocumentWriter dww ){
		if( this.getSound() == null ){
			throw new PdfException( PdfSoundAction.messages[1] );
		}
		MLSoundAction soundActionObject = new MLSoundAction();
		soundActionObject.setVolume( this.getVolume() );
		soundActionObject.setSynchronous( this.getIsSynchronous() );
		soundActionObject.setRepeat( this.getRepeat() );
		soundActionObject.setMix( this.getMixWithPlayingSounds() );
		soundActionObject.setSound( new SoundObject() );
		Sound.toMLPdfSoundStream( this.getSound(), soundActionObject.getSound() );
		return soundActionObject;
	}
	
	/**
	 * static member that will create or attach a PdfSoundAction derived from a valid document-sourced sound action into the passed action list.
	 */
	@AtalaInternal
	public static void fromMLPdfSoundAction( PdfDocument2 doc, MLSoundAction a, PdfActionList actionList ){
		if( a == null ) return;
		PdfSoundAction action = new PdfSoundAction();
		action.setVolume( a.getVolume() );
		action.setIsSynchronous( a.getSynchronous() );
		action.setRepeat( a.getRepeat() );
		action.setMixWithPlayingSounds( a.getMix() );
		if( a.getSound() != null ){
			action.setSound( Sound.fromMLPdfSoundStream( a.getSound() ) );
		}
		actionList.add( action );
		if( a.getNext() != null ){
			for( Object o : a.getNext() ){
				if(o instanceof Action){
					FromMLPdfAction( doc, (Action)o, actionList );
				}
			}
		}
	}

	/**
	 * gets the volume at which the Sound will be played.
	 */
	public final double getVolume() {
		return volume;
	}

	/**
	 * set the volume for playing the sound.
	 * @param volume the playing volume.
	 */
	public final void setVolume(double volume) {
		this.volume = volume;
	}

	/**
	 * @return The Sound associated with the action.
	 */
	public final Sound getSound() {
		return sound;
	}
	/**
	 * sets the sound that will be played by the action.
	 * @param sound the sound to play.
	 */
	public final void setSound(Sound sound) {
		this.sound = sound;
	}
	
	/**
	 * gets whether or not the playing application should pause until the sound is played.
	 */
	public final boolean getIsSynchronous() {
		return isSynchronous;
	}
	
	/**
	 * Sets whether the playing application should pause until the sound is played.
	 * @param isSynchronous true to pause until the sound is played, otherwise false.
	 */
	public final void setIsSynchronous(boolean isSynchronous){
		this.isSynchronous = isSynchronous;
	}

	/**
	 * If true, the sound will be repeated continuously until otherwise stopped.
	 * @return true if the sound will repeat continuously.
	 */
	public final boolean getRepeat() {
		return repeat;
	}

	/**
	 * Determines whether the sound should be repeated continuously until the sound has been explicitly terminated.
	 * @param repeat true to allow the sound to repeat continuously, otherwise false.
	 */
	public final void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	/**
	 * If true, the sound can be played mixed with other currently playing sounds.
	 * @return true if the sound can be mixed with other playing sounds.
	 */
	public final boolean getMixWithPlayingSounds() {
		return mixWithPlayingSounds;
	}

	/**
	 * Determines whether or not the sound can be played with other playing sounds, or must be played by itself.
	 * @param mixWithPlayingSounds Set to true if the sound can be played along with other sounds, otherwise set to false.
	 */
	public final void setMixWithPlayingSounds(boolean mixWithPlayingSounds) {
		this.mixWithPlayingSounds = mixWithPlayingSounds;
	}
	
	//XOR-decodes an obfuscated string literal with a repeating five-value key.
	private static String decode( String s ){
		char[] chars = s.toCharArray();
		for( int i = 0; i < chars.length; i++ ){
			int key;
			switch( i % 5 ){
				case 0:
					key = 65;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 66;
					break;
			}
			chars[i] = (char)( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}
}
