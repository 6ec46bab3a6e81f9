// ============================================================
// TriggerSprite
// Fires once when its target overlaps it, spawning a sparkle
// and particles and playing a cue.
// ============================================================

public final class TriggerSprite extends Actor
{

  boolean fired;   // true once the trigger has been activated
  Actor target;  // the sprite that activates this trigger

  /**
   * bottomRowThreshold is not stored.
   */
  public TriggerSprite( Entity parent, TileMap tilemap, int bottomRowThreshold, Actor target )
  {
    super( parent, tilemap );
    this.target = target;
    this.fired  = false;
  }

  // Triggers never freeze.
  public final void freeze() {}

  public final void update( int deltaTime )
  {
    // fired stops repeats, including after a direct explode call.
    if( !fired && overlaps( target ) )
    {
      explode();
    }
  }

  public final void explode()
  {
    fired = true;

    int cx = getX() + getWidth()  / 2;
    int cy = getY() + getHeight() / 2;

    Sparkle.spawnDefault( cx, cy );
    // The last argument is the bottom edge of the target.
    ParticlePool.spawn( cx, cy, 20, 40, 0x100, 4000,
            target.getY() + target.getHeight() );

    SoundManager.playLevelCue();
    Score.collectHeart();
  }

  /** Only render the trigger while it is still armed. */
  public final void paint( Object g, CameraView camera,
                            int x, int y, int channel, int mapWidth )
  {
    // After firing, nothing is drawn, although update still runs each tick.
    if( !fired )
      super.paint( g, camera, x, y, channel, mapWidth );
  }

}
