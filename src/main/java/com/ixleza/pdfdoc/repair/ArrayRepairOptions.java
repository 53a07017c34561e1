package com.ixleza.pdfdoc.repair;

/**
 * Which damage to arrays a repair may mend.
 */
public class ArrayRepairOptions {
    /**
     * True by default: element damage is mended unless turned off.
     */
    private boolean repairDamagedElements = true;

    public boolean getRepairDamagedElements() { return repairDamagedElements; }
    public void setRepairDamagedElements(boolean value) { repairDamagedElements = value; }
}
