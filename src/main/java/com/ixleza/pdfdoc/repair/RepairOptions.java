/*
 * Holds the settings a repair reads. Three groups of flags are created with the options and only
 * handed out, never replaced. Two selectors stay null until set, and the maximum severity starts
 * at SERIOUS. Listeners registered here are told of problems through fireProblemEncountered.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.ProblemEvent;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Settings for repairing a damaged document: which problems may be repaired, up to which
 * severity, and who is told of each problem encountered.
 */
public class RepairOptions {
    /** Told of each problem a repair encounters. */
    public interface ProblemEncounteredListener extends EventListener {
        void problemEncountered(ProblemEvent event);
    }

    private final StructureRepairOptions structureOptions = new StructureRepairOptions();
    private final PropertyRepairOptions propertyOptions = new PropertyRepairOptions();
    private final ArrayRepairOptions arrayOptions = new ArrayRepairOptions();
    /**
     * Both selectors start null and their setters accept null.
     */
    private ProblemSelector problemSelector;
    private RepairSelector repairSelector;
    private RepairSeverity maximumAllowableSeverity = RepairSeverity.SERIOUS;
    /**
     * A plain list: the same listener added twice is told twice, and each removal drops only one
     * occurrence.
     */
    private final List<ProblemEncounteredListener> listeners = new ArrayList<ProblemEncounteredListener>();

    public StructureRepairOptions getStructureOptions() { return structureOptions; }

    public PropertyRepairOptions getPropertyOptions() { return propertyOptions; }

    public ArrayRepairOptions getArrayOptions() { return arrayOptions; }

    public ProblemSelector getProblemSelector() { return problemSelector; }
    public void setProblemSelector(ProblemSelector value) { problemSelector = value; }

    public RepairSelector getRepairSelector() { return repairSelector; }
    public void setRepairSelector(RepairSelector value) { repairSelector = value; }

    public RepairSeverity getMaximumAllowableSeverity() { return maximumAllowableSeverity; }
    public void setMaximumAllowableSeverity(RepairSeverity value) { maximumAllowableSeverity = value; }

    public void addProblemEncounteredListener(ProblemEncounteredListener listener) {
        listeners.add(listener);
    }

    public void removeProblemEncounteredListener(ProblemEncounteredListener listener) {
        listeners.remove(listener);
    }

    public void fireProblemEncountered(ProblemEvent event) {
        // Iterating over a copy lets a listener add or remove listeners while being told without
        // upsetting this loop; such changes take effect from the next event.
        for (ProblemEncounteredListener listener : new ArrayList<ProblemEncounteredListener>(listeners))
            listener.problemEncountered(event);
    }
}
