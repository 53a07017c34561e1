/*
 * Checks when the reset-form clone task may defer its patch. With a memo that never reports the
 * fields as written, the task returns false at the start of a page write but throws PdfException
 * at the end of the document.
 */
package com.ixleza.pdfdoc.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.CloneEvent;
import com.ixleza.pdfdoc.midlevel.ClonePhase;
import com.ixleza.pdfdoc.midlevel.CloneServices;

import org.junit.jupiter.api.Test;

/** The clone task of a copied reset-form action patches its field references while the copy is written. */
class ResetFormTaskTest {
    @Test
    void patchMayWaitForALaterPageButNotPastTheDocumentEnd() {
        ResetFormTask task = new ResetFormTask(new PdfResetFormAction(), new ResetFormActionAccess());
        // The lambda answers false to every call, so the referenced fields never count as written.
        PatchMemo notYetWritten = () -> false;
        CloneServices services = new CloneServices();

        // A false result here means the task is not finished and is left for a later phase.
        assertFalse(task.task(services, new CloneEvent<PatchMemo>(ClonePhase.BEGIN_WRITE_PAGE, this, notYetWritten)));
        assertThrows(PdfException.class,
                () -> task.task(services, new CloneEvent<PatchMemo>(ClonePhase.END_DOCUMENT, this, notYetWritten)));
    }
}
