/*
 * Models a sound action. The constructor sets the action type to sound, and the sound object,
 * volume and three flags are plain fields behind annotated getters. The static default methods
 * return the fields' starting values: 1.0 for volume and false for each flag.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A sound action: plays a sound.
 */
@AtalaInternal
public class MLSoundAction extends Action {
    private SoundObject sound;
    /**
     * Starts at 1.0, the value defaultVolume returns. The flags start at false, as their default
     * methods return.
     */
    private double volume = 1.0;
    private boolean synchronous;
    private boolean repeat;
    private boolean mix;

    public MLSoundAction() {
        // Setting the type here means every instance carries the sound type before any field is
        // set.
        setS(ActionType.SOUND);
    }

    @PdfProperty(flags = 2 | 8)
    public final SoundObject getSound() { return sound; }
    public final void setSound(SoundObject value) { sound = value; }

    @PdfProperty(flags = 4)
    public final double getVolume() { return volume; }
    public final void setVolume(double value) { volume = value; }

    @PdfProperty(flags = 4)
    public final boolean getSynchronous() { return synchronous; }
    public final void setSynchronous(boolean value) { synchronous = value; }

    @PdfProperty(flags = 4)
    public final boolean getRepeat() { return repeat; }
    public final void setRepeat(boolean value) { repeat = value; }

    @PdfProperty(flags = 4)
    public final boolean getMix() { return mix; }
    public final void setMix(boolean value) { mix = value; }

    public static double defaultVolume() {
        return 1.0;
    }

    public static boolean defaultSynchronous() {
        return false;
    }

    public static boolean defaultRepeat() {
        return false;
    }

    public static boolean defaultMix() {
        return false;
    }
}
