public final class Linker extends Sprite3
{

    boolean done;
    Player2 group;
    int flags;
    Sprite3 neighbors[];
    CameraView listener3;

    public Linker(Entity entity, TileMap tileMap, Player2 moving, int linkFlags, Sprite3 others[], CameraView listener)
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

            Sprite3 sprite;
            if ((sprite = neighbors[i]) instanceof Linker && isNext((Linker) sprite))
            {

                group.capture(sprite, listener3);
                return;
            }
        }
    }
}
