/*
 * Stand-in for the phone's javax.microedition.media.control.StopTimeControl,
 * which MicroEmulator's media API lacks. It is not the phone's own class: it
 * holds only the member the game calls (MusicTrack sets a clip's stop time)
 * and lives on the emulator's class path, never in the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface StopTimeControl extends Control {

    /** Asks the player to stop at the given media time, in microseconds. */
    void setStopTime(long stopTime);
}
