/*
 * Handles the panel's action in one of two ways. Outside editing mode, it rebuilds the option bit
 * mask and the query tokens from the panel's controls and passes them to OptionsPanel.applySearch.
 * In editing mode, it marks an edit as pending, leaves that mode and resets the edit button text.
 * In both cases, focus returns to the viewer's view pane afterwards.
 */
package org.jpedal.examples.viewer.gui.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.jpedal.examples.viewer.gui.FxViewerGui;
import org.jpedal.utils.TextLookup;

/**
 * Applies the query and option flags from the panel, or leaves editing mode
 * when it is active.
 */
class QueryActionHandler implements EventHandler<ActionEvent> {

	final OptionsPanel panel;

	/**
	 * Message key looked up through TextLookup for the edit button label; it is set once by the
	 * static block.
	 */
	private static final String strings;

	QueryActionHandler(final OptionsPanel panel) {
		this.panel = panel;

	}

	@Override
	public void handle(final ActionEvent event) {

		if(!panel.editing){

			try{

				// The mask is cleared first so that boxes that are no longer ticked drop out; bit
				// value 4 is never set here. For example, ticking boxes one and four gives 1|0x10
				// = 17.
				panel.flags = 0;
				if(OptionsPanel.getCheckOne(panel).isSelected()) panel.flags |= 1;
				if(OptionsPanel.getCheckTwo(panel).isSelected()) panel.flags |= 2;
				if(OptionsPanel.getCheckThree(panel).isSelected()) panel.flags |= 8;
				if(OptionsPanel.getCheckFour(panel).isSelected()) panel.flags |= 0x10;
				if(OptionsPanel.getCheckFive(panel).isSelected()) panel.flags |= 0x20;
				if(OptionsPanel.getCheckSix(panel).isSelected()) panel.flags |= 0x40;

				final String q=panel.queryField.getText().trim();
				// The first mode item keeps the whole trimmed query as one token. Other modes
				// split on single spaces, so "a  b" gives the tokens "a", "" and "b".
				if(OptionsPanel.getModeBox(panel).getValue()==OptionsPanel.getModeBox(panel).getItems().get(0)){
					panel.tokens=new String[]{q};
				}else{
					panel.tokens=q.split(" ");

					for(int i=0;i<panel.tokens.length;i++){
						panel.tokens[i]=panel.tokens[i].trim();
					}
				}
				// inverted holds the opposite of the invert box's selection.
				panel.inverted=!OptionsPanel.getCheckInvert(panel).isSelected();
				OptionsPanel.applySearch(panel);

			}catch(final Exception e){
				e.printStackTrace();
			}
		}else {
			panel.pendingEdit = true;
			panel.editing = false;
			panel.editButton.setText(TextLookup.getMessage(strings));
		}

		((FxViewerGui)panel.viewer).getViewPane().requestFocus();

	}

	static {
		// each character is XORed with a key that repeats every five characters
		final char[] chars = "".toCharArray();
		int pos = 0;
		do {
			final int key;
			switch (pos % 5) {
			case 0:
				key = 6;
				break;
			case 1:
				key = 33;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 32;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		} while (pos < chars.length);
		strings = new String(chars).intern();
	}

}
