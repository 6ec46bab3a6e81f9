/**
 * Moves the player between paired linkers: on each update, an entrance linker, one whose flags
 * have the low bit clear, checks whether the player is in state 0 and overlapping it, and if so
 * hands the player and camera to the linker whose flags are one higher through capture.
 */
public final class Linker extends Actor
{

    boolean done;
    Player player;
    int flags;
    Actor actors[];
    CameraView camera;

    public Linker(Entity entity, TileMap tileMap, Player moving, int linkFlags, Actor others[], CameraView listener)
    {

        super(entity, tileMap);
        player = moving;
        flags = linkFlags;
        actors = others;
        camera = listener;
    }

    public final void update(int i)
    {

        if (!done && (player.getState() == 0 || player.getState() == 0) && isEntrance() && overlaps(player))
        {

            explode();
        }
    }

    /**
     * Empty override, so hits have no effect on a linker.
     */
    public final void hit()
    {
    }

    public final void explode()
    {

        linkNext();
    }

    private boolean isEntrance()
    {

        if ((flags & 1) == 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private boolean isNext(Linker linker)
    {

        if (linker.flags == flags + 1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    // Hands the group over to the linker whose flags follow this one's.
    private void linkNext()
    {

        // The first match wins; a linker with flags 4 pairs with the one with flags 5, and if none
        // exists nothing happens.
        for (int i = 0; i < actors.length; i++)
        {

            Actor sprite;
            if ((sprite = actors[i]) instanceof Linker && isNext((Linker) sprite))
            {

                player.capture(sprite, camera);
                return;
            }
        }
    }
}
