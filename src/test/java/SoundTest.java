import static org.junit.Assert.assertNull;

import org.junit.Test;

/** SoundManager's one-shot cues on the shared clip player. */
public class SoundTest {

    @Test
    public void aCueThatCannotStartIsNotLeftPlaying() throws Exception {
        SoundManager.setSoundEnabled(true); // the clip player is not loaded before a level starts
        SoundManager.playStartCue();
        // Gives the start attempt time to finish before the assertion.
        Thread.sleep(300);
        assertNull(MusicTrack.playing); // so the cue plays again next time
    }
}
