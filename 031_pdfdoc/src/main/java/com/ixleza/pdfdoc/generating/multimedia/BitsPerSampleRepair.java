package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Repair attempt for bits per sample problem (repair by adjusting the bits per sample).
 */
class BitsPerSampleRepair extends ReparationMechanism<Sound, RepairContext> {
    final Sound sound;
    BitsPerSampleRepair(Sound sound) {
        this.sound = sound;
    }

    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        Sound soundSource = problem.getSource();
        soundSource.setBitsPerSample(8);
    }
}
