/*
 * Stand-in for FMOD's audio output device (org.fmod.FMODAudioDevice), which streams the native
 * mixer to the device's audio track. There is no audio device here: start and stop do nothing.
 */
package org.fmod;

public class FMODAudioDevice {
    public void start() {
    }

    public void stop() {
    }
}
