/**
 * A block the player hits from below: while the player moves upward and overlaps it, each hit
 * counts down stepsLeft (one for kind 2, two otherwise). An intermediate hit shows a brief raised
 * pose. The last hit restores the map tile the block covered, switches its listener to the end
 * node and launches it upward. After 1500 ms (kind 2) or 500 ms it pays out by kind, kind 2 at
 * once and others only while touching the player, then draws nothing.
 */
public final class StateMover
        extends Actor {


    boolean done;
    Player player;
    int stepsLeft;
    int mode;
    long modeTimer;
    long modeDuration;
    int screenX;
    int screenY;
    int tileIndex;
    int baseY;
    Entity startNode;
    Entity endNode;
    int kind;
    int tileX;
    int tileY;

    public StateMover(Entity startPos, Entity endPos, int type, TileMap map, int tileId, Player playerE) {
        super(startPos, map);
        startNode = startPos;
        endNode = endPos;
        player = playerE;
        kind = type;
        // -1 means the original map tile has not been read yet.
        tileIndex = -1;
        done = false;
        switch (kind) {
            case 2:
                stepsLeft = 1;
                break;
            default:
                stepsLeft = 2;
                break;
        }
        setMode(0, 0);
    }

    /**
     * Restores the start listener, hit count and idle mode and notifies listeners with 0 before
     * the base class freeze.
     */
    public final void freeze()
    {
        setListener(startNode);
        done = false;
        switch (kind) {
            case 2:
                stepsLeft = 1;
                break;
            default:
                stepsLeft = 2;
                break;
        }

        notifyListeners(0);
        setMode(0, 0);
        super.freeze();
    }

    public final void moveTo(int pixelX, int pixelY) {
        super.moveTo(pixelX, pixelY);
        screenX = getRawX();
        screenY = getRawY();
        // Raw coordinates are pixels shifted left by 8, so baseY sits half a tile higher: with 16
        // px tiles that is 8 << 8 = 2048 raw units.
        baseY = screenY - (map.getTileHeight() / 2 << 8);
        tileX = (screenX >> 8);
        tileY = (screenY >> 8);
        // Only the first moveTo records the tile underneath, so hit can restore the original id
        // later; every move marks the tile at its position with id 15.
        if (tileIndex == -1) {
            tileIndex = map.getTileAtPixel(tileX, tileY);
        }
        map.setTileId(tileX, tileY, 15);
        return;
    }

    private void setMode(int in, int delay) {
        mode = in;
        modeTimer = 0L;
        modeDuration = delay;
    }

    public final void update(int i) {
        modeTimer += i;
        switch (mode) {
            case 0:
                // Only a player with negative vertical velocity, moving upward, can hit the block.
                if (!done && player.getVelocityY() < 0 && overlaps(player)) {
                    hit();
                    return;
                }
                break;
            case 1:
                if (modeTimer > modeDuration) {
                    setMode(0, 0);
                    return;
                }
                break;
            case 3:
                if (!done) {
                    super.update(i);
                    if (modeTimer > modeDuration) {
                        // Kind 2 pays out once its wait ends even without contact; mode 9 has no
                        // case in update or paint, so the block goes inert.
                        if (overlaps(player) || kind == 2) {
                            done = true;
                            explode();
                            setMode(9, 0);
                            return;
                        }
                    }
                }
                break;
        }
    }

    public final void hit() {
        if (--stepsLeft == 0) {
            if (kind == 2) {
                setMode(3, 1500);
            } else {
                setMode(3, 500);
            }
            map.setTileId(screenX >> 8, screenY >> 8, tileIndex);
            if (endNode != null) {
                setListener(endNode);
            }
            setVelocityY(-25600);
            return;
        } else {
            startListeners();
            setMode(1, 100);
            return;
        }
    }

    public final void explode() {
        switch (kind) {
            default:
                break;
            case 0: // '\0'
                Score.addGel();
                JohnnyBravo.showLevelUp();
                SoundManager.playCue(0);
                return;
            case 1: // '\001'
                player.startKarate();
                JohnnyBravo.showBonus();
                SoundManager.playCue(2);
                return;
            case 2: // '\002'
                Score.addPoints(50);
                SoundManager.playCue(0);
                return;
            case 3: // '\003'
                Score.addPoints(150);
                JohnnyBravo.showPoints(150);
                SoundManager.playCue(1);
                break;
        }
    }

    public final void paint(Object g, CameraView cam, int wOffset, int hOffset, int screenWidth, int screenHeight) {
        switch (mode) {
            default:
                break;

            case 0: // '\0'
            case 2: // '\002'
                // super.moveTo snaps the sprite back to its stored position without the override's
                // tile write; mode 1 draws it half a tile up at baseY.
                super.moveTo(screenX, screenY);
                super.paint(g, cam, wOffset, hOffset, screenWidth, screenHeight);
                break;
            case 1: // '\001'
                super.moveTo(screenX, baseY);
                super.paint(g, cam, wOffset, hOffset, screenWidth, screenHeight);
                break;
            case 3: // '\003'
                if (!done) {
                    super.paint(g, cam, wOffset, hOffset, screenWidth, screenHeight);
                }
                break;
        }
    }


    public final String toString() {
        return new String(super.toString() + " HITS>>> " + stepsLeft);
    }
}
