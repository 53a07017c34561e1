package com.ixleza.pdfdoc.actions;

/**
 * The kinds of actions a generated document can hold.
 */
public enum PdfActionType {
	/**
	 * Each action reports its kind through getActionType; a PdfURIAction, for example, gives URI.
	 */
	GO_TO_VIEW, URI, JAVA_SCRIPT, HIDE, PERFORM_NAMED_ACTION, PLAY_SOUND, SUBMIT_FORM, RESET_FORM
}
