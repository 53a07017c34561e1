/*
 * Repairs a Sound whose sampling rate is zero or negative by setting the problem's source to
 * 22050, the rate the Sound constructor uses by default and one that fromWavReader accepts.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Repair attempt for sampling rate problem (repair by adjusting the rate).
 */
class SamplingRateRepair extends ReparationMechanism<Sound, RepairContext> {
    final Sound sound;
    SamplingRateRepair(Sound sound) {
        this.sound = sound;
    }
    
    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        Sound soundSource = problem.getSource();
        soundSource.setSamplingRate(22050d);
    }
}
