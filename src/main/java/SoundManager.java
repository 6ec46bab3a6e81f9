/**
 * Central sound manager.
 *
 * <p>Usage:
 * <pre>
 *   SoundManager.setSoundEnabled( soundOn );
 *   SoundManager.playStartCue();
 * </pre>
 */
public final class SoundManager
{
  // -------------------------------------------------------------------------
  // State
  // -------------------------------------------------------------------------

  /** The complete set of {@link MusicTrack} instances, indexed by clip ID. */
  private static MusicTrack[] tracks;

  /** The track currently looping (if any). */
  private static MusicTrack current;

  /** Loop count the current track was started with. */
  static int lastCue;

  /** Whether audio is enabled. */
  static boolean soundOn;

  // -------------------------------------------------------------------------
  // Initialisation
  // -------------------------------------------------------------------------

  /**
   * Creates all {@link MusicTrack} instances on the first call and sets
   * whether sound is enabled.
   */
  public static void setSoundEnabled( boolean enabled )
  {
    if( tracks == null )
    {
      // Slots 0 to 21 are used by the cue methods. Only the upper bound is checked when playing,
      // so indices must not be negative.
      tracks = new MusicTrack[ 22 ];

      // --- Music tracks (MIDI) ---------------------------------------------
      tracks[ 0 ] = new MusicTrack( "/johnnyb.mid" );
      // Indices 0 to 3 are the same instance, so playing or stopping any of them affects the same
      // track.
      tracks[ 1 ] = tracks[ 0 ]; // reuse
      tracks[ 2 ] = tracks[ 0 ]; // reuse
      tracks[ 3 ] = tracks[ 0 ]; // reuse

      tracks[ 4 ] = new MusicTrack( "/jingle.mid" );
      tracks[ 5 ] = new MusicTrack( "/win.mid" );
      tracks[ 6 ] = new MusicTrack( "/lose.mid" );
      // This is a separate instance from track 4, although it loads the same resource.
      tracks[ 7 ] = new MusicTrack( "/jingle.mid" );
      // Mode 1 registers this as clipSource. Tracks 9 to 21 play from its player only after
      // loadClipPlayer.
      tracks[ 8 ] = new MusicTrack( "/all.amr", 1 ); // source of the clip cues

      // --- Clip cues (start ms, duration ms) -------------------------------
      tracks[ 9 ]  = new MusicTrack( 0,     500 );
      tracks[ 10 ] = new MusicTrack( 3000,  900 );
      tracks[ 11 ] = new MusicTrack( 6000,  500 );
      tracks[ 12 ] = new MusicTrack( 9000,  900 );
      // Tracks 12 to 14 have identical ranges but are separate instances.
      tracks[ 13 ] = new MusicTrack( 9000,  900 );
      tracks[ 14 ] = new MusicTrack( 9000,  900 );

      tracks[ 15 ] = new MusicTrack( 0,    1500 );
      tracks[ 16 ] = new MusicTrack( 0,    1500 );
      tracks[ 17 ] = new MusicTrack( 0,    1500 );
      tracks[ 18 ] = new MusicTrack( 0,    1500 );
      tracks[ 19 ] = new MusicTrack( 0,    1500 );
      tracks[ 20 ] = new MusicTrack( 0,    1500 );

      tracks[ 21 ] = new MusicTrack( 12000, 1700 );
    }

    // Updated on every call, while the tracks are created only on the first.
    soundOn = enabled;
  }

  /** Loads the shared player used by the clip cues. */
  public static void loadClipPlayer()
  {
    MusicTrack.loadClipPlayer();
  }

  // -------------------------------------------------------------------------
  // Track management
  // -------------------------------------------------------------------------

  /** Track indices of the named cues. */
  private static final int CUE_MAIN_THEME  = 0;
  private static final int CUE_WIN         = 5;
  private static final int CUE_LOSE        = 6;

  /** Stops whatever is currently looping. */
  static void stopCurrent()
  {
    if( current != null )
    {
      current.stop();
      current = null;
    }
  }

  /** Stops the current track without clearing {@code current}. */
  static void pauseCurrent()
  {
    if( current != null )
    {
      current.stop();
    }
  }

  /** Resumes the currently paused loop (if any). */
  static void resumeCurrent()
  {
    if( current != null )
    {
      current.play( lastCue );
    }
  }

  /**
   * Plays track {@code i} for {@code loops} repetitions.
   * Has no effect when sound is disabled or {@code Score.levelMusic} is set.
   *
   * @param i      track index
   * @param loops  number of times to play, or -1 for infinite
   */
  private static void playTrack( int i, int loops )
  {
    // One-shot cues are refused while Score.levelMusic is set, unlike playMusicTrack.
    if( !Score.levelMusic && soundOn && tracks != null && i < tracks.length )
    {
      MusicTrack track = tracks[ i ];
      if( track != null )
      {
        // Forgets current without stopping it, so later pause, resume or stopCurrent calls no
        // longer touch the looping track.
        current = null;
        track.play( loops );
      }
    }
  }

  /**
   * Fires a looping track (stopping the current one first).
   *
   * @param index  track index
   * @param loops  number of times to play, or -1 for infinite
   */
  private static void playMusicTrack( int index, int loops )
  {
    if( soundOn && tracks != null && index < tracks.length )
    {
      MusicTrack track = tracks[ index ];
      if( track != null )
      {
        stopCurrent();
        current = track;
        // Kept so resumeCurrent restarts the track with the same loop count.
        lastCue = loops;
        current.play( loops );
      }
    }
  }

  /**
   * Updates music state when sound is toggled.
   * <ul>
   *   <li>If sound is ON  → start the main theme or the default cue.</li>
   *   <li>If sound is OFF → stop the current track.</li>
   * </ul>
   *
   * @param enabled  whether audio is now enabled
   * @param isMenu   passed through to {@link #applyMusic}
   * @param menu     true to start the main theme
   */
  static void updateMusic( boolean enabled, boolean isMenu, boolean menu )
  {
    // Passing -1 always takes the second branch: menu selects the main theme, otherwise the
    // default cue plays. isMenu has no effect on this path.
    applyMusic( enabled, isMenu, -1, menu );
  }

  /** Internal worker for {@link #updateMusic}. */
  private static void applyMusic( boolean enabled, boolean isMenu, int tickRemain, boolean menu )
  {
    soundOn = enabled;

    if( soundOn )
    {
      if( tickRemain > 0 )
      {
        // For example, tickRemain 12 gives 12 / 5 + 1 = 3, which is track 3. Values from 1 to 4
        // give track 1.
        if( isMenu )
          playTrackIfOn( tickRemain / 5 + 1 );
        else
          playDefault();
      }
      else
      {
        if( menu )
          playMainTheme();
        else
          playDefault();
      }
    }
    else
    {
      stopCurrent();
    }
  }

  /** Plays the main theme, looping. */
  static void playMainTheme()
  {
    playMusicTrack( CUE_MAIN_THEME, -1 );
  }

  /** Plays track {@code i}, looping, while {@code Score.levelMusic} is set. */
  static void playTrackIfOn( int i )
  {
    // This plays only while levelMusic is set, which is exactly when playTrack refuses.
    if( Score.levelMusic )
      playMusicTrack( i, -1 );
  }

  /** Plays the win jingle (once). */
  static void playWin()
  {
    playMusicTrack( CUE_WIN, 1 );
  }

  /** Plays the lose jingle (once). */
  static void playLose()
  {
    playMusicTrack( CUE_LOSE, 1 );
  }

  /** Plays the default cue (once). */
  private static void playDefault()
  {
    // Cue 0 maps to track 9.
    playCue( 0 );
  }

  /** Plays the game‑intro clip (once). */
  static void playIntro()
  {
    // Cue 10 maps to track 19.
    playCue( 10 );
  }

  /** Plays a one‑shot clip. */
  static void playCue( int i )
  {
    // Cue numbers are offsets into the clip range, so 0 to 12 map to tracks 9 to 21.
    playTrack( 9 + i, 1 );
  }

  /** Plays the level‑start cue (once). */
  static void playLevelCue()
  {
    playTrack( 15, 1 );
  }

  /** Plays the hit / coin cue (once). */
  static void playHitCue()
  {
    playTrack( 12, 1 );
  }

  /** Plays the bonus‑round cue (once). */
  static void playBonusCue()
  {
    playTrack( 14, 1 );
  }

  /** Plays the start cue (once). */
  static void playStartCue()
  {
    playTrack( 9, 1 );
  }

  /** Plays the end‑of‑game cue (once). */
  static void playEndCue()
  {
    playTrack( 21, 1 );
  }

  /** Releases all track references. */
  public static void releaseTracks()
  {
    // The next setSoundEnabled call rebuilds every track and registers a new clipSource.
    tracks = null;
  }
}
