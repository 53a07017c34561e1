/*
 * Checks that a mid-level sound action converted through PdfActionList and back keeps its sound's
 * sampling value and data.
 */
package com.ixleza.pdfdoc.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.midlevel.MLSoundAction;
import com.ixleza.pdfdoc.midlevel.SoundObject;

class PdfSoundActionTest {

    @Test
    void aSoundActionReadFromADocumentIsWrittenBackWithItsSound() throws Exception {
        SoundObject sound = new SoundObject();
        sound.setR(8000);
        sound.setData(new byte[] { 1, 2, 3, 4 });
        MLSoundAction read = new MLSoundAction();
        read.setSound(sound);

        // Both document arguments are null here, so the round trip relies only on the action
        // passed in; the cast holds only if a sound action comes back.
        MLSoundAction written = (MLSoundAction) PdfActionList.fromDestOrAction(null, null, read).toMLPdfAction(null, null);
        assertEquals(8000.0, written.getSound().getR());
        // The four data bytes set on the sound must come back as a stream of length 4.
        assertEquals(4, written.getSound().getStream().length());
    }
}
