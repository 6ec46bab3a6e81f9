import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps an MMAPI Player and manages it as either:
 *
 * <ul>
 *   <li><b>Mode 0</b> – a track that creates its own player from its
 *       resource each time it is played.</li>
 *   <li><b>Mode 1</b> – a clip between two media times of the shared
 *       player.  The mode‑1 track constructed with a resource path is the
 *       source the shared player is loaded from; clips are started through
 *       the shared {@code Timer} and stopped with a {@code StopTimeControl}.</li>
 * </ul>
 */
public final class MusicTrack implements PlayerListener {

  // -------------------------------------------------------------------------
  // Statics shared across all instances
  // -------------------------------------------------------------------------

  /** The single shared player. */
  private static Player        player;

  /** The mode‑1 track whose resource the shared clip player is loaded from. */
  private static MusicTrack    clipSource;

  /**
   * One timer thread is shared by every clip. Clip starts run on that thread, not on the caller's.
   */
  private static Timer         timer = new Timer();

  /**
   * This holds the most recently scheduled clip start. Clearing it does not cancel a task already
   * given to the timer.
   */
  private static TimerTask     pendingTask;

  // -------------------------------------------------------------------------
  // Instance fields
  // -------------------------------------------------------------------------

  /** 0 = own player, 1 = clip of the shared player. */
  int mode;

  /** Clip currently playing on the shared player, or null. */
  static MusicTrack playing = null;

  /** Clip start and stop media times, in microseconds. */
  long mediaTime;
  /**
   * This is an absolute media time, not a duration.
   */
  long stopTime;

  /** Number of repeats; -1 for infinite loop. */
  int loopCount;

  /** Resource path inside the JAR. */
  String resourceName;

  // -------------------------------------------------------------------------
  // PlayerListener callback
  // -------------------------------------------------------------------------

  /**
   * Called by MMAPI whenever the player state changes (e.g., end‑of‑media).
   * Only handled in mode 1; ignored otherwise.
   */
  public final void playerUpdate( Player mp, String event, Object eventData )
  {
    // Each created player has its creating instance as listener. The shared player's listener is
    // clipSource, which is mode 1, so its events reach onEndOfMedia. Events from mode-0 players
    // are ignored.
    if( mode == 1 )
    {
      onEndOfMedia( event );
    }
  }

  /**
   * Handles the end‑of‑media and stopped‑at‑time events.
   * Sets {@code playing} to null so future play requests start fresh.
   */
  private static void onEndOfMedia( String event )
  {
    // Clearing playing lets startLooping start the same clip again, because it returns early while
    // playing is this track.
    if( event.equals( "endOfMedia" ) || event.equals( "stoppedAtTime" ) )
    {
      playing = null;
    }
  }

  // -------------------------------------------------------------------------
  // Public static entry point
  // -------------------------------------------------------------------------

  /**
   * Loads the shared player from the resource of the track assigned to
   * {@link #clipSource}, if any.
   */
  public static void loadClipPlayer()
  {
    // Does nothing until a mode-1 track has been constructed.
    if( clipSource != null )
    {
      // This closes whatever player is in the static field, including one a mode-0 track created.
      clipSource.stopPlayer();
      playing = null;
      clipSource.createPlayer();
    }
  }

  // -------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------

  /**
   * Creates a time‑range clip of the shared player.
   *
   * @param startTimeMs relative to the beginning of the media, in milliseconds
   * @param durationMs  how long until this clip should stop, in milliseconds
   */
  public MusicTrack( int startTimeMs, int durationMs )
  {
    this( startTimeMs, durationMs, 0 );
  }

  /**
   * Creates a track that plays its own resource.
   *
   * @param resourcePath path inside the MIDlet JAR (e.g. {@code "/song.mid"})
   */
  public MusicTrack( String resourcePath )
  {
    this( resourcePath, 0 );
  }

  /** Private full constructor. */
  private MusicTrack( int startTimeMs, int durationMs, int unused )
  {
    // For example, start 3000 ms gives 3,000,000 us. With duration 900, stop is (3000 + 900) *
    // 1000 = 3,900,000 us. The cast makes the sum long before multiplying.
    this.mediaTime = startTimeMs  * 1000L;
    this.stopTime  = ( (long) startTimeMs + durationMs ) * 1000L;
    this.mode      = 1;
  }

  /**
   * Full constructor used when a resource path and/or explicit mode is needed.
   *
   * @param resourcePath resource name (including leading slash)
   * @param mode         0 = own player, 1 = source of the shared clip player
   */
  public MusicTrack( String resourcePath, int mode )
  {
    this.resourceName = resourcePath;
    this.mode         = mode;

    // A later mode-1 track replaces clipSource, so the last one constructed wins.
    if( mode == 1 )
    {
      // Register as the source of the shared clip player.
      clipSource    = this;
      mediaTime  = 0L;
      stopTime   = 0L;
    }
  }

  // -------------------------------------------------------------------------
  // Player construction / configuration (private helpers)
  // -------------------------------------------------------------------------

  /** Creates and configures a new {@link Player} for this instance's resource. */
  private void createPlayer()
  {
    try
    {
      // A missing resource gives null, which Manager.createPlayer rejects. The catch then leaves
      // player null, since both callers cleared it first.
      InputStream stream = this.getClass().getResourceAsStream( resourceName );

      // Any name containing ".mid" after its first character is treated as MIDI. Every other name
      // is treated as AMR.
      if( resourceName.indexOf( ".mid" ) > 0 )
      {
        player = Manager.createPlayer( stream, "audio/midi" );
      }
      else
      {
        player = Manager.createPlayer( stream, "audio/amr" );
      }

      // The player is realized and prefetched first, because setMediaTime is not allowed on an
      // unrealized player.
      player.realize();
      player.prefetch();
      player.setMediaTime( 0L );
      player.addPlayerListener( this );
      // Must come after player is assigned, since applyVolume reads the static field.
      applyVolume();
    }
    catch( Exception e )
    {
      // Resource missing or format unsupported – silently ignore.
    }
  }

  /**
   * Sets a stop‑time on the current player via {@link StopTimeControl}.
   *
   * @param timeUs absolute media time (microseconds) at which to stop
   */
  public static void setStopTime( long timeUs )
  {
    if( player != null )
    {
      StopTimeControl stopCtrl =
          (StopTimeControl) ((Controllable) player).getControl( "StopTimeControl" );
      stopCtrl.setStopTime( timeUs );
    }
  }

  /** Sets the volume control to a fixed level of 30. */
  private static void applyVolume()
  {
    if( player != null )
    {
      try
      {
        VolumeControl vol = (VolumeControl) ((Controllable) player).getControl( "VolumeControl" );
        if( vol != null )
        {
          // VolumeControl levels run from 0 to 100.
          vol.setLevel( 30 );
        }
      }
      catch( Throwable t )
      {
        // Some devices don't support this control – ignore.
      }
    }
  }

  // -------------------------------------------------------------------------
  // TimerTask helpers (private)
  // -------------------------------------------------------------------------

  /** Schedules this clip to start on the shared player after ~1 ms. */
  private void scheduleStart()
  {
    final MusicTrack self = this;

    pendingTask = new TimerTask()
    {
      private MusicTrack track = self;

      public final void run()
      {
        try
        {
          // Set before start, so a repeated startLooping of this clip returns early. The catch
          // resets it.
          playing = track;
          // loopCount, mediaTime and stopTime are this track's fields, read when the task runs,
          // not when it is scheduled.
          getPlayer().setLoopCount( loopCount );
          getPlayer().setMediaTime( mediaTime );
          setStopTime( stopTime );
          // Plays from mediaTime until the StopTimeControl stop at stopTime. That stop posts
          // stoppedAtTime, which clears playing.
          getPlayer().start();
        }
        catch( Exception e )
        {
          // Playback error – the clip is not playing.
          playing = null;
        }
      }
    };

    // The 1 ms delay hands the start to the timer thread, so the caller returns at once.
    timer.schedule( pendingTask, 1L );
  }

  /** Clears the pending task reference and sleeps for 100 ms. */
  private static void waitForStop() throws InterruptedException
  {
    pendingTask = null;
    // Blocks the calling thread for 100 ms before the player is stopped.
    Thread.sleep( 100L );
  }

  // -------------------------------------------------------------------------
  // Public control API
  // -------------------------------------------------------------------------

  /**
   * Starts this track.
   *
   * @param loopCount number of times to play; -1 = infinite
   */
  public final void play( int loopCount )
  {
    if( mode == 1 )
    {
      startLooping( loopCount );
    }
    else
    {
      startPlayer( loopCount );
    }
  }

  /** Stops this track; in mode 0 the player is also closed. */
  public final void stop()
  {
    if( mode == 1 )
    {
      stopLooping();
    }
    else
    {
      stopPlayer();
    }
  }

  // -------------------------------------------------------------------------
  // Internal start/stop implementations
  // -------------------------------------------------------------------------

  /** Creates a player for this track's resource and starts it. */
  private void startPlayer( int loops )
  {
    this.loopCount = loops;
    try
    {
      // For a mode-0 track this calls stopPlayer, which closes the shared field's player even if
      // another track created it.
      if( player != null )
      {
        stop();
      }
      createPlayer();
      if( player != null )
      {
        player.setLoopCount( loops );
        player.start();
      }
    }
    catch( Exception e )
    {
      // Silently ignore playback failures.
    }
  }

  /** Schedules this clip on the shared player via the shared timer. */
  private void startLooping( int loops )
  {
    // Returns without rescheduling, so the loop count of this call is ignored.
    if( playing == this )
    {
      return; // already running this track
    }

    this.loopCount = loops;
    try
    {
      if( playing != null )
      {
        // Stopping the previous clip sleeps 100 ms and stops the shared player before the new
        // start is scheduled.
        playing.stop();
      }
      scheduleStart();
    }
    catch( Exception e )
    {
      // Silently ignore playback failures.
    }
  }

  /** Stops and closes the player. */
  private void stopPlayer()
  {
    if( player != null )
    {
      try
      {
        waitForStop();
        player.stop();
        player.close();
      }
      catch( Exception e )
      {
        // Ignore – we're stopping anyway.
      }
    }
    // Cleared even if stop or close threw, so the next start creates a new player.
    player = null;
  }

  /** Stops the shared player without closing it. */
  private void stopLooping()
  {
    playing = null;
    if( player != null )
    {
      try
      {
        waitForStop();
        // The shared player is stopped but not closed, so the next clip can reuse it.
        player.stop();
      }
      catch( Exception e )
      {
        // Ignore – we're stopping anyway.
      }
    }
  }

  // -------------------------------------------------------------------------
  // Inner accessor
  // -------------------------------------------------------------------------

  /** Returns the shared player instance. */
  static Player getPlayer()
  {
    return player;
  }
}
