// ============================================================
// InsetPanel
// An Actor that exposes a rectangle inset from its bounds.
// ============================================================

public final class InsetPanel extends Actor
{

  int innerLeft;
  int innerTop;
  int innerWidth;
  int innerHeight;

  public InsetPanel( Entity parent, TileMap tilemap )
  {
    super( parent, tilemap );
    setInvulnerable( true );
  }

  // ----------------------------------------------------------
  // Layout — compute inset rectangle from wrapper size
  // ----------------------------------------------------------

  public final void setSize( int spriteWidth, int spriteHeight )
  {
    super.setSize( spriteWidth, spriteHeight );

    // The inset is a quarter of the width on each side. For example, width 100 gives innerLeft 25
    // and innerWidth 50.
    innerLeft = getWidth() / 4;
    innerTop = getHeight() / 4;
    innerWidth = getWidth() - 2 * innerLeft;
    // Only the top inset is subtracted, so the inner area reaches the bottom edge. For example,
    // height 80 gives innerTop 20 and innerHeight 60.
    innerHeight = getHeight() - innerTop;
  }

  public final void update( int deltaTime )
  {
    super.update( deltaTime );

  }

  public final void explode()
  {
    // Does nothing for inset panels
  }

  // Accessors ------------------------------------------------

  /** The area inset within the backdrop. */
  public final int getLeft()
  {
    return getX() + innerLeft;
  }

  public final int getTop()
  {
    return getY() + innerTop;
  }

  public final int getBoundsWidth()
  {
    return innerWidth;
  }

  public final int getBoundsHeight()
  {
    return innerHeight;
  }

}
