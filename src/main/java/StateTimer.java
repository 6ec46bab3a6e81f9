// ============================================================
// StateTimer
// Shows a short three-frame effect beside the host when it
// starts moving horizontally after standing still for more
// than 1500 ms.
// States: 0 wait for standstill → 1 wait for movement →
// 2 show effect → 0
// ============================================================

public final class StateTimer
{
  Player      host;
  SpriteHolder sheet;

  int targetX;
  int targetY;
  int state;
  int stateTicks;
  int frame;

  public StateTimer( SpriteHolder sheet, Player host )
  {
    this.sheet = sheet;
    this.host   = host;
    setState( 0 );
  }

  private void setState( int newState )
  {
    stateTicks = 0;
    state      = newState;
  }

  public final void update( int deltaTime )
  {
    int moveX = host.getVelocityX();
    int moveY = host.getVelocityY();

    // Milliseconds since the last state change, since setState resets this to 0.
    stateTicks += deltaTime;

    switch( state )
    {
      // ---- 0: wait until the host stands still -------------
      case 0:
        if( moveX == 0 && moveY == 0 )
          setState( 1 );
        break;

      // ---- 1: wait for horizontal movement -----------------
      case 1:
        // The standstill time is counted from entering state 1. Starting to move within 1500 ms
        // returns to state 0 without an effect.
        if( moveX != 0 && moveY == 0 )
        {
          if( stateTicks > 1500 )
          {
            // Aligns the bottom of the effect with the bottom of the host.
            targetY = host.getY() + host.getHeight() - sheet.getHeight();

            // The effect is placed behind the direction of travel. For example, host width 32 and
            // sheet width 16 give x - 8 when moving right and x + 24 when moving left.
            if( moveX > 0 )
              targetX = host.getX() + host.getWidth() / 4 - sheet.getWidth();
            else
              targetX = host.getX() + host.getWidth() * 3 / 4;

            frame = 0;
            setState( 2 );
          }
          else
          {
            setState( 0 );
          }
        }
        else if( moveY != 0 )
        {
          setState( 0 );
        }
        break;

      // ---- 2: show the effect ------------------------------
      case 2:
        frame++;
        // Advances once per update, not by deltaTime, so frames 0, 1 and 2 each last one update.
        if( frame > 2 )
          setState( 0 );
        break;

    }
  }

  /**
   * Draws the effect while in state 2.
   * @param g       Graphics (passed as Object)
   * @param scrollX horizontal camera offset
   * @param scrollY vertical camera offset
   */
  public final void render( Object g, int scrollX, int scrollY )
  {
    if( sheet != null && state == 2 )
    {
      sheet.draw( g, targetX - scrollX, targetY - scrollY, frame % 3 );
    }
  }

}
