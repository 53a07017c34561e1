/*
 * Repairs a Sound whose channel count failed validation: task takes the sound from the problem's
 * source and sets it to one channel, which passes the positive-count check in Sound.validate.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Repair attempt for channels problem (repair by adjusting the channel count).
 */
class ChannelsRepair extends ReparationMechanism<Sound, RepairContext> {
    final Sound sound;
    ChannelsRepair(Sound sound) {
        this.sound = sound;
    }
    
    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        Sound soundSource = problem.getSource();
        // One channel is also what the Sound constructor sets by default.
        soundSource.setChannels(1);
    }
}
