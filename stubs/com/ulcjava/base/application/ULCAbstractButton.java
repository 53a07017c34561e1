/*
 * Stand-in for the ULC toolkit's button base (see ULCProxy): text, selection and icons.
 */
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.ULCIcon;

public abstract class ULCAbstractButton extends ULCProxy {

    private String text;
    private boolean selected;
    private ULCIcon rolloverSelectedIcon;

    public void setText(final String text) {
        this.text = (String) setStateUI("text", this.text, text);
    }

    public String getText() {
        return text;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
        setStateUI("selected", selected);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRolloverSelectedIcon(final ULCIcon icon) {
        rolloverSelectedIcon = (ULCIcon) setStateUI("rolloverSelectedIcon", rolloverSelectedIcon, icon);
    }

    public ULCIcon getRolloverSelectedIcon() {
        return rolloverSelectedIcon;
    }

    @Override
    protected void uploadStateUI() {
        super.uploadStateUI();
        setStateUI("text", null, text);
        setStateUI("selected", selected);
    }
}
