package org.jpedal.objects.acroforms.creation;

import org.apache.pdfbox.cos.COSStream;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;

/**
 * Walks a field's appearances (AP): normal (N), down (D) and rollover (R), each either one stream
 * or one stream per state (the on state and Off). The subclass turns each into an image for its
 * output; completeAPImages is then given the names it returned.
 */
public abstract class APImageHandler {

    private static final int AP = PdfDictionary.getIntKey("AP");
    private static final int R = PdfDictionary.getIntKey("R");
    private static final int H = PdfDictionary.getIntKey("H");
    private static final int Off = PdfDictionary.getIntKey("Off");

    protected PdfObjectReader currentPdfFile;
    /** a down or rollover appearance was found for the field */
    protected boolean appearancesUsed;

    /**
     * Sets up the images of the field's appearances; a field without any gets the fallback
     * appearance (its annotation icon).
     *
     * @param textPosition where the caption goes beside an icon (MK TP), -1 for none
     */
    public void setAPImages(final FormObject form, final int textPosition) {
        // Each name stays null when the field lacks that appearance, and is passed on as null.
        String offName = null, onName = null, downOffName = null, downOnName = null, rollOffName = null, rollOnName = null;
        final int subtype = form.getParameterConstant(PdfDictionary.Subtype);
        final PdfObject ap = form.getDictionary(AP);
        final PdfObject normal = ap == null ? null : ap.getDictionary(PdfDictionary.N);
        // With no normal appearance, only the fallback is used: down and rollover appearances are
        // not read and setNoDownIcon is not called.
        if (normal == null) {
            offName = setUpImageToFallbackAppearance(form, textPosition);
        } else {
            final String onState = form.getNormalOnState();
            // A single normal stream counts as the off appearance, and onName stays null.
            if (isStream(normal)) {
                offName = setUpImage(form, normal, textPosition, subtype, "Off");
            } else {
                final PdfObject off = normal.getDictionary(Off);
                if (off != null) {
                    offName = setUpImage(form, off, textPosition, subtype, "Off");
                }
                // The on state's name comes from the field. If it is null, no on appearance is
                // looked up in N, D or R.
                final PdfObject on = onState == null ? null : normal.getDictionary(PdfDictionary.getIntKey(onState));
                if (on != null) {
                    onName = setUpImage(form, on, textPosition, subtype, "On");
                }
            }

            // how the field shows being pressed (H: N, I, O, P, T)
            final int downStyle = form.getNameAsConstant(H);
            final PdfObject down = ap.getDictionary(PdfDictionary.D);
            if (down == null) {
                // Called only when the field has normal appearances but no D entry.
                setNoDownIcon();
            } else if (isStream(down)) {
                // A single down stream is shown for both states, and downOnName stays null.
                downOffName = setDownImageForNoOff(form, subtype, down, downStyle);
            } else {
                final PdfObject downOff = down.getDictionary(Off);
                final PdfObject downOn = onState == null ? null : down.getDictionary(PdfDictionary.getIntKey(onState));
                if (downOff != null) {
                    downOffName = setDownImage(form, subtype, downOff, downStyle, "DownOff");
                } else if (downOn != null) {
                    downOffName = setDownImageForNoOff(form, subtype, downOn, downStyle);
                }
                if (downOn != null) {
                    downOnName = setDownImage(form, subtype, downOn, downStyle, "DownOn");
                }
            }

            final PdfObject rollover = ap.getDictionary(R);
            // Rollover is optional, and nothing is called when it is missing.
            if (rollover != null) {
                if (isStream(rollover)) {
                    rollOffName = setRolloverImage(form, subtype, rollover, "RollOff");
                } else {
                    final PdfObject rollOff = rollover.getDictionary(Off);
                    final PdfObject rollOn = onState == null ? null : rollover.getDictionary(PdfDictionary.getIntKey(onState));
                    if (rollOff != null) {
                        rollOffName = setRolloverImage(form, subtype, rollOff, "RollOff");
                    }
                    if (rollOn != null) {
                        rollOnName = setRolloverImage(form, subtype, rollOn, "RollOn");
                    }
                }
            }
        }
        // Set after all the setters above have run, so whatever they set in appearancesUsed is
        // included.
        form.setAppreancesUsed(appearancesUsed);
        // Called exactly once per setAPImages, last, with every name at once.
        completeAPImages(form, offName, onName, downOffName, downOnName, rollOffName, rollOnName);
    }

    /** one appearance stream rather than a dictionary of states */
    private static boolean isStream(final PdfObject appearance) {
        // In PDFBox an appearance stream is also a COSDictionary, so only the stream type tells a
        // single appearance from a dictionary of states.
        return appearance.getCOSDictionary() instanceof COSStream;
    }

    /** the rollover appearance for the state key (RollOff, RollOn); returns the image's name */
    public abstract String setRolloverImage(FormObject form, int subtype, PdfObject dic, String key);

    /** the field has no appearance of its own; returns the name of the image put in its place */
    public abstract String setUpImageToFallbackAppearance(FormObject form, int textPosition);

    /** the field has no down appearance */
    public abstract void setNoDownIcon();

    /** all appearances are set up; the names are null for those the field lacks */
    public abstract void completeAPImages(FormObject form, String offName, String onName, String downOffName, String downOnName,
                                          String rollOffName, String rollOnName);

    /** the down appearance for the state key (DownOff, DownOn); returns the image's name */
    protected abstract String setDownImage(FormObject form, int subtype, PdfObject dic, int downStyle, String key);

    /** the down appearance of a field that has it for one state only, shown whatever its state */
    public abstract String setDownImageForNoOff(FormObject form, int subtype, PdfObject dic, int downStyle);

    /** the normal appearance of the state (Off, On); returns the image's name */
    public abstract String setUpImage(FormObject form, PdfObject dic, int textPosition, int subtype, String onOffState);
}
