/*
 * Stand-in for FMOD's audio output device (org.fmod.FMODAudioDevice), which streams the native
 * mixer to the device's audio track. There is no audio device here: start and stop only keep the
 * running flag that the real device keeps.
 */
package org.fmod;

public class FMODAudioDevice {
    private boolean mRunning;

    public synchronized void start() {
        mRunning = true;
    }

    public synchronized void stop() {
        mRunning = false;
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }
}
