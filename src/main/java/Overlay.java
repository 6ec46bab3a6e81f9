// ============================================================
// Overlay
// An AnimatedSprite with no per-tick logic of its own.
// ============================================================

public final class Overlay extends AnimatedSprite
{

  public Overlay( String name, int speed, int type ) 
  {
    super( name, speed, type );
  }

  /**
   * The empty override skips whatever AnimatedSprite.tick does.
   */
  @Override
  public final void tick()
  {
  }

}
