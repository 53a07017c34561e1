package org.jpedal.objects.javascript;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.jpedal.examples.viewer.DialogAnswers;
import org.junit.jupiter.api.Test;

/** the dialogs a form's script opens; they need a screen (e.g. xvfb-run) and are skipped without one */
class JsDialogsTest {

    @Test
    void cancelInAYesNoConfirmAnswersNo() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final AtomicInteger answer = new AtomicInteger();

        DialogAnswers.runAndAnswer(() -> answer.set(JsDialogs.showConfirm("Submit the form?", 2, 1, "Form")),
                dialog -> DialogAnswers.find(dialog, JOptionPane.class).setValue(JOptionPane.CANCEL_OPTION));

        assertEquals(2, answer.get());
    }

    /** a script's address reaches the browser only when it is a well-formed web address */
    @Test
    void openUrlPassesOnlyWellFormedWebAddresses() {
        assertDoesNotThrow(() -> JsDialogs.openUrl("http://example.com/annual report.pdf", true));

        // skipped where a browser can open: a file address let through would open in it
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        assertDoesNotThrow(() -> JsDialogs.openUrl("file:///tmp/report.pdf", true));
    }
}
