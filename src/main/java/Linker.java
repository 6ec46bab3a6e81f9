public final class Linker extends Actor
{

    boolean done;
    Player group;
    int flags;
    Actor neighbors[];
    CameraView listener3;

    public Linker(Entity entity, TileMap tileMap, Player moving, int linkFlags, Actor others[], CameraView listener)
    {

        super(entity, tileMap);
        group = moving;
        flags = linkFlags;
        neighbors = others;
        listener3 = listener;
    }

    public final void update(int i)
    {

        if (!done && (group.getState() == 0 || group.getState() == 0) && isFree() && overlaps(group))
        {

            explode();
        }
    }

    public final void tick()
    {
    }

    public final void explode()
    {

        linkNext();
    }

    private boolean isFree()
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

        for (int i = 0; i < neighbors.length; i++)
        {

            Actor sprite;
            if ((sprite = neighbors[i]) instanceof Linker && isNext((Linker) sprite))
            {

                group.capture(sprite, listener3);
                return;
            }
        }
    }
}
