/*
 * Holds two extra icon states for a button, rollover-selected and disabled-selected, and passes
 * them to the client side; each setter stores whatever setStateUI returns, and uploadStateUI
 * resends both icons after the parent's state.
 */
package org.jpedal.examples.canoo.server.forms.specificForms;

import com.ulcjava.base.application.util.ULCIcon;

import org.jpedal.examples.canoo.server.customcomponents.SULCButton;
import org.jpedal.objects.raw.FormObject;

/**
 * adds rollover selected and disabled selected icon state to SULCButton
 */
public class ULCJpedalButton extends SULCButton {

    private ULCIcon rolloverSelectedIcon;
    private ULCIcon disabledSelectedIcon;

    public ULCJpedalButton(FormObject form) {
        super(form);
    }

    @Override
    public void setRolloverSelectedIcon(ULCIcon tRolloverSelectedIcon) {
        // The field takes setStateUI's result, so the getter and uploadStateUI see this icon.
        this.rolloverSelectedIcon = (ULCIcon) setStateUI("rolloverSelectedIcon", this.rolloverSelectedIcon, tRolloverSelectedIcon);
    }

    public void setDisabledSelectedIcon(ULCIcon tDisabledSelectedIcon) {
        this.disabledSelectedIcon = (ULCIcon) setStateUI("disabledSelectedIcon", this.disabledSelectedIcon, tDisabledSelectedIcon);
    }

    @Override
    protected void uploadStateUI() {
        super.uploadStateUI();

        // Null is passed as the old value so each stored icon goes out with the full state upload.
        setStateUI("disabledSelectedIcon", null, disabledSelectedIcon);
        setStateUI("rolloverSelectedIcon", null, rolloverSelectedIcon);

        // Rollover is enabled on every upload.
        setStateUI("rolloverEnabled", true);
    }

    @Override
    public ULCIcon getRolloverSelectedIcon() {
        return rolloverSelectedIcon;
    }

    public ULCIcon getDisabledSelectedIcon() {
        return disabledSelectedIcon;
    }
}
