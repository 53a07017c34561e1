/*
 * Five independent switches for structural repairs, each on by default; the class only stores
 * them, and nothing in it ties one switch to another.
 */
package com.ixleza.pdfdoc.repair;

/**
 * Which damage to the document structure a repair may mend.
 */
public class StructureRepairOptions {
    /**
     * A new instance enables every repair, so a caller turns off what it does not want rather than
     * turning on what it does.
     */
    private boolean rebuildCrossReferenceTable = true;
    private boolean restoreOrphanedPages = true;
    private boolean repairNameTrees = true;
    private boolean allowPartialNameTrees = true;
    private boolean correctInvalidDataStreamLengths = true;

    public boolean getRebuildCrossReferenceTable() { return rebuildCrossReferenceTable; }
    public void setRebuildCrossReferenceTable(boolean value) { rebuildCrossReferenceTable = value; }

    public boolean getRestoreOrphanedPages() { return restoreOrphanedPages; }
    public void setRestoreOrphanedPages(boolean value) { restoreOrphanedPages = value; }

    public boolean getRepairNameTrees() { return repairNameTrees; }
    public void setRepairNameTrees(boolean value) { repairNameTrees = value; }

    public boolean getAllowPartialNameTrees() { return allowPartialNameTrees; }
    public void setAllowPartialNameTrees(boolean value) { allowPartialNameTrees = value; }

    public boolean getCorrectInvalidDataStreamLengths() { return correctInvalidDataStreamLengths; }
    public void setCorrectInvalidDataStreamLengths(boolean value) { correctInvalidDataStreamLengths = value; }
}
