package com.ixleza.pdfdoc.repair;

/**
 * Which damage to dictionary entries a repair may mend.
 */
public class PropertyRepairOptions {
    /**
     * True by default: entry damage is mended unless turned off.
     */
    private boolean repairDamagedElements = true;

    public boolean getRepairDamagedElements() { return repairDamagedElements; }
    public void setRepairDamagedElements(boolean value) { repairDamagedElements = value; }
}
