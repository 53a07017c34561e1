/*
 * Repairs a Sound whose data stream is missing or empty by giving the problem's source a new
 * one-byte in-memory stream, whose positive length passes the hasData check in Sound.validate.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Repair attempt for data stream problem (repair by making a tiny stream).
 */
class DataStreamRepair extends ReparationMechanism<Sound, RepairContext> {
    final Sound sound;
    DataStreamRepair(Sound sound) {
        this.sound = sound;
    }
    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        Sound soundSource = problem.getSource();
        // A new stream is built on each call, so no two repaired sounds share a stream or its read
        // position.
        soundSource.setDataStream(new ByteArrayImageInputStream(new byte[] { 0x08 }));
    }
}
