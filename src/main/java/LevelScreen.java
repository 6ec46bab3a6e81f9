/*
 * Runs one level of a side-scrolling platform game: create reads three map layers for a stage, and
 * the private constructor's loadStage builds the player, the camera and an actor array from the
 * map's spawn tiles. Each frame the caller records input through the run, jump and look methods.
 * It then calls update, which turns the stored mode into player moves and steps the player, nearby
 * actors, effects and camera. Then render draws sky, background, main tiles, actors, effects and
 * HUD from the camera's position. Level size and view origin are static, so every instance shares
 * them and each load resets them; showEnding swaps the scene for an empty run with a companion and
 * following bees.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class LevelScreen {
    /**
     * View size in pixels; loadStage sets it equal to the level's size, and render uses it for
     * full-width fills and to place the foreground strip.
     */
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Screen offset of the map's origin, added to camera-relative positions when actors and debug
     * lines are drawn.
     */
    private static int startX = 0;
    private static int startY = 0;
    /**
     * Level size in pixels from the main stage; static, so createMap, isInRange and painting all
     * read the values of the most recent load.
     */
    private static int levelWidth = 0;
    private static int levelHeight = 0;
    /**
     * Player run speed in the same fixed-point units as positions; used as the demo scroll speed,
     * as the run limit in either direction and, negated or scaled, for companions.
     */
    private static int runSpeed = 0xc800;
    private CameraView camera;
    private Player player;
    /**
     * Extra body drawn and updated after the player; set by activate and showEnding, cleared on
     * each load.
     */
    private ScrollingBody companion;
    /**
     * Listener handed to the camera; johnnySprite is the player's sprite and alternateSprite is
     * passed as its secondary listener.
     */
    private Entity defaultSprite = new Entity();
    private Entity johnnySprite = new Headband("/johnny_all.png", 34, 37);
    private Entity alternateSprite = null;
    private Actor suzy;
    private Painter renderer;
    /**
     * Layers by index: 0 is the main play map, 1 the sky and 2 the half-speed background; 1 and 2
     * may be null when their tile sheet failed to load.
     */
    public MapRenderer[] stages;
    private MapRenderer currentStage;
    /**
     * Spawned actors first, then the level-end action, six timed actions and the ten guards, as
     * laid out in loadStage.
     */
    Actor[] actors;
    /**
     * The ten guards, passed to spawned actors of types 3 and 4 and also stored at the tail of
     * actors.
     */
    Guard[] poops;
    StateTimer smoke;
    /**
     * Digit strip for the HUD; initHud loads it again on every level load.
     */
    Object numsImage = ImageCache.loadImage("/nums.png");
    /**
     * When true the player is a bodiless scroller, input is ignored and the HUD is hidden.
     */
    boolean demoMode = true;
    /**
     * Set by showEnding; keeps every actor in range and selects /gc.png if the sky image is first
     * loaded after it is set.
     */
    boolean ending = false;
    int skyOffset = 0;
    /**
     * Sky scroll rate: skyOffset grows by deltaMs * timeScale / 1000 each update, e.g. 50 ms adds
     * 1638.
     */
    int timeScale = 0x8000;
    /**
     * Milliseconds since the last load; the HUD shows the level's heart total during the first
     * 4000 ms.
     */
    int elapsedTime;
    /**
     * Count of chaseable actors in the camera's column and far below it, rebuilt by each update
     * that gets past the early return.
     */
    int visibleCount;
    /**
     * Tile sheets per theme, indexed by stage / 5 and then by layer in the same order as
     * levelResources.
     */
    static String[][] tileResources = new String[][]{
        {"/Tiles1.bin", "/sky.bin", "/bk1.bin"},
        {"/Tiles2.bin", "/sky.bin", "/bk2.bin"},
        {"/Tiles3.bin", "/sky.bin", "/bk3.bin"}
    };
    static String[][] levelResources;
    /**
     * Input code applied by handleAction on each update: 0 throw, 1 jump, 2 look down, 3 left, 4
     * right, 6 look up, anything else (clearMode's -1) stops.
     */
    int nextMode;
    private Object skyImage;
    Object heartImage;
    Object gelImage;
    Object livesImage;
    Object karateImage;
    private int heartWidth;
    private int gelWidth;
    private int livesWidth;
    private int karateWidth;
    private int karateHeight;
    /**
     * Vertical step between HUD rows: five quarters of the digit strip's height.
     */
    private int numsStep;
    private int livesHeight;
    private int heartHeight;
    /**
     * Horizontal offset from the HUD icons to their numbers.
     */
    private int hudRowY;
    /**
     * Top-left of the centred karate/heart-total panel.
     */
    private int karateX;
    private int karateY;
    int frameCount;

    /**
     * Builds the play state for one map layer. Order matters: level size and origin come first
     * because initHud and CameraView use them; the camera exists before spawning because Linker
     * actors take it; suzy is cleared before the spawn loop so the timed actions receive only a
     * suzy from this level; the guard array exists before spawning so types 3 and 4 receive it.
     * Positions handed to moveTo and spawn points are pixels shifted left by 8.
     */
    private void loadStage(MapRenderer stage) {
        Entity.debugDraw = Config.debug;
        currentStage = stage;
        TileMap tileMap = this.currentStage.getMap();
        int unitWidth = tileMap.getTileWidth();
        int unitHeight = tileMap.getTileHeight();
        levelWidth = this.currentStage.getWidth();
        levelHeight = this.currentStage.getHeight();
        startX = this.currentStage.getOriginX();
        startY = this.currentStage.getOriginY();
        viewWidth = levelWidth;
        viewHeight = levelHeight;
        this.initHud(viewWidth, viewHeight);
        // In demo mode the player is a sprite-less, intangible scroller that keeps running at
        // runSpeed.
        if (this.demoMode) {
            this.player = new ScrollingBody(null, this.currentStage.getMap());
            this.player.setVelocityX(runSpeed);
            this.player.setLimitX(runSpeed);
            this.player.setIntangible(true);
        } else {
            this.player = new Player(this.johnnySprite, this.currentStage.getMap());
            player.setSecondaryListener(this.alternateSprite);
        }
        // Starts four tiles in and one tile down; with 16-pixel tiles that is (64, 16) pixels, or
        // (16384, 4096) after the shift.
        this.player.moveTo(unitWidth << 2 << 8, unitHeight << 8);
        camera = new CameraView(this.player, this.currentStage.getMap(), levelWidth, levelHeight);
        camera.setListener(this.defaultSprite);
        suzy = null;
        Score.resetLevelCounts();
        poops = new Guard[10];
        Tile[] tiles;
        if ((tiles = tileMap.getSpawns()) != null) {
            // Layout: spawns at 0..n-1, the level-end action at n, six timed actions at n+1..n+6
            // and ten guards at n+7..n+16; e.g. 20 spawns give 37 slots.
            actors = new Actor[tiles.length + 1 + 6 + 10];
            Bonus.clearBest();
            int index = 0;
            while (index < tiles.length) {
                // Spawn tiles give grid coordinates, scaled here to pixels.
                spawnActor(index, tileMap, tiles[index].getX() * unitWidth, tiles[index].getY() * unitHeight, tiles[index].getType());
                index++;
            }
            actors[tiles.length] = new LockAction(new AnimatedSprite("/eol.png"), tileMap, this.player);
            index = 0;
            while (index < 6) {
                // These receive this.suzy after the spawn loop, so a level with a type 32 or 80
                // tile passes that actor, otherwise null.
                actors[tiles.length + index + 1] = new TimedAction(new AnimatedSprite("/speech.png"), tileMap, this.suzy, this.player);
                index++;
            }
            index = 0;
            while (index < 10) {
                Guard guard = new Guard(new AnimatedSprite("/poop.png"), tileMap, this.player);
                poops[index] = guard;
                actors[tiles.length + 6 + index + 1] = guard;
                index++;
            }
        }
        this.companion = null;
        // The player is given the whole actor array, including the guards and the extra actions.
        this.player.setChildren(this.actors);
        // These effect classes hold static state, so they are initialised again here with this
        // level's sprite sheets and, for shots and hits, its map.
        WobblingSparkle.init(new SpriteHolder("/bf_all.png", 6, 6));
        Sparkle.init(new SpriteHolder("/mheart_all.png", 6, 6));
        GelShot.init(new SpriteHolder("/shoot_all.png", 7, 4), tileMap);
        Effect.init(new SpriteHolder("/whack.png"), tileMap);
        this.smoke = new StateTimer(new SpriteHolder("/smoke.png", 14, 20), this.player);
        // Particles left from an earlier level are released before play starts.
        ParticlePool.releaseAll();
        this.resetCounters();
    }

    /**
     * Resets score counters, sky scroll and the elapsed-time clock that drives the opening HUD
     * panel.
     */
    private void resetCounters() {
        Score.resetCounters();
        this.skyOffset = 0;
        this.elapsedTime = 0;
    }

    /**
     * Creates the actor for one spawn tile by type and stores it at the tile's index. Velocities
     * are tile sizes shifted left by 8, e.g. type 1 with 16-pixel tiles moves at -4096; paired
     * codes mostly differ only in direction. Types that raise Score.comboTarget add to that count;
     * unknown types get a stationary placeholder platform. x and y arrive in pixels.
     */
    private void spawnActor(int index, TileMap map, int x, int y, int type) {
        int tileW = map.getTileWidth();
        int tileH = map.getTileHeight();
        Actor obj;
        switch (type) {
            case 1: {
                obj = new Platform(new AnimatedSprite("/bird_all.png", 33, 18), map, index);
                obj.setVelocityX(-tileW << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 2: {
                obj = new Platform(new AnimatedSprite("/bird_all.png", 33, 18), map, index);
                obj.setVelocityX(tileW << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 3: {
                obj = new Platform(new AnimatedSprite("/bird_all.png", 33, 18), map, index, this.poops);
                obj.setVelocityX(-tileW << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 4: {
                obj = new Platform(new AnimatedSprite("/bird_all.png", 33, 18), map, index, this.poops);
                obj.setVelocityX(tileW << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 5: {
                obj = new Platform(new AnimatedSprite("/bird_all.png", 33, 18), map, index);
                // Vertical movers use two tiles per step instead of one.
                obj.setVelocityY(-(tileW << 1) << 8);
                obj.startFloating();
                obj.setThreshold(99);
                obj.setDirection(1);
                Score.comboTarget++;
                break;
            }
            case 6: {
                obj = new Platform(new AnimatedSprite("/bird_all.png", 33, 18), map, index);
                obj.setVelocityY(tileW << 1 << 8);
                obj.startFloating();
                obj.setThreshold(99);
                obj.setDirection(1);
                Score.comboTarget++;
                break;
            }
            case 16: {
                obj = new Platform(new AnimatedSprite("/dog_all.png", 25, 20), map, index);
                obj.setVelocityX(-(tileW << 2) << 8);
                Score.comboTarget++;
                break;
            }
            case 17: {
                obj = new Platform(new AnimatedSprite("/dog_all.png", 25, 20), map, index);
                obj.setVelocityX(tileW << 2 << 8);
                Score.comboTarget++;
                break;
            }
            case 18: {
                // Unlike the other dogs, these chasers get 1 or 3 in place of the spawn index.
                obj = new ChaseAction(new AnimatedSprite("/dog_all.png", 25, 20), map, 1);
                obj.setVelocityX(-(tileW << 2) << 8);
                Score.comboTarget++;
                break;
            }
            case 19: {
                obj = new ChaseAction(new AnimatedSprite("/dog_all.png", 25, 20), map, 3);
                obj.setVelocityX(tileW << 2 << 8);
                Score.comboTarget++;
                break;
            }
            // Both codes produce the tracked suzy actor; a later one replaces an earlier one in
            // this.suzy.
            case 32:
            case 80: {
                obj = new InsetPanel(new AnimatedSprite("/suzy_all.png", 13, 22), map);
                this.suzy = obj;
                obj.setVelocityX(tileW << 1 << 8);
                break;
            }
            case 48: {
                obj = new SpringActor(new AnimatedSprite("/bee_all.png", 21, 16), map, index, tileW << 8, tileH << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 49: {
                obj = new SpringActor(new AnimatedSprite("/bee_all.png", 21, 16), map, index, -tileW << 8, -tileH << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 50: {
                obj = new ChaseAction(new AnimatedSprite("/bee_all.png", 21, 16), map, index);
                obj.setVelocityX(tileW << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 51: {
                obj = new ChaseAction(new AnimatedSprite("/bee_all.png", 21, 16), map, index);
                obj.setVelocityX(-tileW << 8);
                obj.startFloating();
                Score.comboTarget++;
                break;
            }
            case 70: {
                // Clouds drift at a quarter or half tile, e.g. 16-pixel tiles give ±1024 or ±2048.
                obj = new BlinkingSprite(new Overlay("/cloud_all.png", 32, 90), map, index);
                obj.setVelocityX(-(tileW / 4) << 8);
                obj.startFloating();
                obj.setThreshold(255);
                Score.comboTarget++;
                break;
            }
            case 71: {
                obj = new BlinkingSprite(new Overlay("/cloud_all.png", 32, 90), map, index);
                obj.setVelocityX(tileW / 4 << 8);
                obj.startFloating();
                obj.setThreshold(255);
                Score.comboTarget++;
                break;
            }
            case 72: {
                obj = new BlinkingSprite(new Overlay("/cloud_all.png", 32, 90), map, index);
                obj.setVelocityX(-(tileW / 2) << 8);
                obj.startFloating();
                obj.setThreshold(255);
                Score.comboTarget++;
                break;
            }
            case 73: {
                obj = new BlinkingSprite(new Overlay("/cloud_all.png", 32, 90), map, index);
                obj.setVelocityX(tileW / 2 << 8);
                obj.startFloating();
                obj.setThreshold(255);
                Score.comboTarget++;
                break;
            }
            case 93: {
                // The platform image depends on Score.slot / 5, e.g. slot 7 loads /p1.png; the
                // platform is also registered with the map through addPlatform.
                obj = new TimedActor(new AnimatedSprite(new StringBuffer().append("/p").append(Score.slot / 5).append(".png").toString()), map, index);
                obj.setSize(64, 16);
                obj.setVelocityY(-(tileW << 2) << 8);
                obj.startFloating();
                obj.setThreshold(255);
                map.addPlatform((TimedActor) obj);
                break;
            }
            case 94: {
                // Types 94 and 95 pass an extra 400 to the constructor; 95 sets no velocity.
                obj = new TimedActor(new AnimatedSprite(new StringBuffer().append("/p").append(Score.slot / 5).append(".png").toString()), map, 400, index);
                obj.setSize(64, 16);
                obj.setVelocityX(-(tileW << 2) << 8);
                obj.startFloating();
                obj.setThreshold(255);
                map.addPlatform((TimedActor) obj);
                break;
            }
            case 95: {
                obj = new TimedActor(new AnimatedSprite(new StringBuffer().append("/p").append(Score.slot / 5).append(".png").toString()), map, 400, index);
                obj.setSize(64, 16);
                obj.startFloating();
                obj.setThreshold(255);
                map.addPlatform((TimedActor) obj);
                break;
            }
            case 96: {
                obj = new TriggerSprite(new AnimatedSprite("/heart_all.png", 10, 12), map, index, this.player);
                Score.levelHeartCount++;
                break;
            }
            case 97: {
                obj = new TimedActor(new AnimatedSprite(new StringBuffer().append("/p").append(Score.slot / 5).append(".png").toString()), map, index);
                obj.setSize(64, 16);
                obj.setVelocityX(-(tileW << 2) << 8);
                obj.startFloating();
                obj.setThreshold(255);
                map.addPlatform((TimedActor) obj);
                break;
            }
            case 98: {
                obj = new TimedActor(new AnimatedSprite(new StringBuffer().append("/p").append(Score.slot / 5).append(".png").toString()), map, index);
                obj.setSize(64, 16);
                obj.setVelocityX(tileW << 2 << 8);
                obj.startFloating();
                obj.setThreshold(255);
                map.addPlatform((TimedActor) obj);
                break;
            }
            case 100: {
                // For block types 100, 102, 104 and 105 the third StateMover argument, 0 to 3,
                // selects the variant; variant 2 gets null as its second sprite.
                obj = new StateMover(new TitleScreen("/block1_all.png", tileW, tileH), new AnimatedSprite("/gel_all.png", 8, 16), 0, map, index, this.player);
                break;
            }
            case 101: {
                obj = new GuardedMover(new AnimatedSprite("/gel_all.png", 8, 16), map, index, this.player);
                break;
            }
            case 102: {
                obj = new StateMover(new TitleScreen("/block1_all.png", tileW, tileH), new TitleScreen("/kar_all.png", 17, 16), 1, map, index, this.player);
                break;
            }
            case 103: {
                obj = new OneShotTrigger(new AnimatedSprite("/kar_all.png", 17, 16), map, index, this.player);
                break;
            }
            case 104: {
                obj = new StateMover(new AnimatedSprite("/block2.png", tileW, tileH), null, 2, map, index, this.player);
                break;
            }
            case 105: {
                obj = new StateMover(new TitleScreen("/block1_all.png", tileW, tileH), new AnimatedSprite("/burger_all.png", 17, 16), 3, map, index, this.player);
                break;
            }
            case 112: {
                obj = new TimedChase(this.player, tileW, tileH);
                break;
            }
            case 128: {
                obj = new ForwardingEntity(this.player, tileW, tileH);
                obj.setThreshold(32768);
                break;
            }
            case 144: {
                obj = new Marker(tileW, tileH);
                map.addActor((Marker) obj);
                break;
            }
            case 150: {
                obj = new Bonus(this.player, tileW, tileH);
                break;
            }
            // Even codes 160 to 168 get the visible /telein.png sprite and odd codes 161 to 169
            // none; each Linker receives its own type, the actor array and the camera.
            case 160:
            case 162:
            case 164:
            case 166:
            case 168: {
                obj = new Linker(new AnimatedSprite("/telein.png", tileW, tileH), map, this.player, type, this.actors, camera);
                obj.setVelocityX(0);
                obj.startFloating();
                break;
            }
            case 161:
            case 163:
            case 165:
            case 167:
            case 169: {
                obj = new Linker(null, map, this.player, type, this.actors, camera);
                obj.setVelocityX(0);
                obj.startFloating();
                break;
            }
            case 170: {
                obj = new LockAction(new AnimatedSprite("/eol.png"), map, this.player, false);
                break;
            }
            default: {
                obj = new Platform(new AnimatedSprite("/unknown.png", 33, 18), map, index);
                obj.setVelocityX(0);
                obj.startFloating();
                break;
            }
        }
        // Solid actors are raised by the part of their height beyond whole tiles plus 2 pixels,
        // e.g. height 18 on 16-pixel tiles lifts the spawn 4 pixels.
        int adjust = 0;
        int objH = obj.getHeight();
        int mapH = map.getTileHeight();
        if (obj.isSolidType()) {
            adjust = objH % mapH;
            adjust += 2;
        }
        // positions are 24.8 fixed point
        obj.setSpawnPoint(x << 8, y - adjust << 8);
        actors[index] = obj;
    }

    /**
     * Returns false only outside the ending when the horizontal distance is at most -levelWidth or
     * at least twice levelWidth; e.g. with a 176-pixel level, -200 and 352 are out and 300 is in.
     * During the ending everything counts as in range.
     */
    private boolean isInRange(Actor sprite, Actor player) {
        int dx = sprite.distanceXTo(player);
        return !this.ending && (dx <= -levelWidth || dx >= 2 * levelWidth) ? false : true;
    }

    /**
     * The input methods only record a mode; update applies it through handleAction once per frame,
     * and it stays set until replaced.
     */
    public final void lookUp() {
        this.nextMode = 6;
    }

    public final void throwGel() {
        this.nextMode = 0;
    }

    public final void runLeft() {
        this.nextMode = 3;
    }

    public final void runRight() {
        this.nextMode = 4;
    }

    public final void jump() {
        this.nextMode = 1;
    }

    public final void lookDown() {
        this.nextMode = 2;
    }

    public final void clearMode() {
        this.nextMode = -1;
    }

    /**
     * Applies one input mode to the player. Cases that break reach the final setLimitX(0), which
     * cuts the run limit; cases that return skip it.
     */
    private void handleAction(Actor sprite, int action) {
        int playerState = this.player.getState();
        switch (action) {
            case 0: {
                // Throwing works only from player states 0 or 3; otherwise the limit is left
                // unchanged.
                if (playerState != 0 && playerState != 3) {
                    return;
                }
                this.player.animateThrow();
                GelShot.trySpawn(sprite);
                break;
            }
            case 1: {
                // A jump is taken only while the camera reports not settled; the false argument is
                // passed straight to jump.
                if (!this.camera.isSettled()) {
                    this.player.jump(false);
                    return;
                }
                return;
            }
            case 2: {
                // Looking down or up moves the camera only when the player is fully still; while
                // moving it just cuts the run limit.
                if (this.player.getVelocityX() == 0 && this.player.getVelocityY() == 0) {
                    camera.setTracking();
                    return;
                }
                this.player.setLimitX(0);
                return;
            }
            case 3: {
                this.camera.setFacing(0);
                // Running sets the limit to runSpeed in that direction; when the camera is settled
                // the player instead stops dead and faces the pressed direction.
                if (!this.camera.isSettled()) {
                    this.player.animateRunStart();
                    this.player.setLimitX(-runSpeed);
                    this.player.tickListeners();
                    return;
                }
                this.player.setLimitX(0);
                this.player.setVelocityX(0);
                this.player.setDirection(1);
                return;
            }
            case 4: {
                this.camera.setFacing(0);
                if (!this.camera.isSettled()) {
                    this.player.animateRunStart();
                    this.player.setLimitX(runSpeed);
                    this.player.tickListeners();
                    return;
                }
                this.player.setLimitX(0);
                this.player.setVelocityX(0);
                this.player.setDirection(0);
                return;
            }
            case 6: {
                if (this.player.getVelocityX() == 0 && this.player.getVelocityY() == 0) {
                    camera.setFollow();
                    return;
                }
                this.player.setLimitX(0);
                return;
            }
            // No or unknown input: the camera resets, the player turns and stops running; if it is
            // still sliding, the listeners are ticked and the limit is left as is.
            default: {
                camera.reset();
                this.player.startTurning();
                this.player.animateRunStop();
                if (this.player.getVelocityX() != 0) {
                    this.player.tickListeners();
                    return;
                }
                break;
            }
        }
        this.player.setLimitX(0);
    }

    /**
     * Debug aid: draws a line from a chaseable actor to the player under the same test update uses
     * to count visibleCount.
     */
    private void drawActorBox(Object g, CameraView cam, Actor sprite) {
        if (!sprite.isChaseable() || !sprite.overlapsColumn(camera.getX(), levelWidth) || !sprite.isFarBelow(camera)) {
            return;
        }
        this.renderer.setColor(g, 16711935);
        this.renderer.drawLine(g, sprite.getX() - cam.getX(), sprite.getY() - cam.getY(), this.player.getX() - cam.getX(), this.player.getY() - cam.getY());
    }

    /**
     * Debug aid: probes the map down, up, right and left from a point offset from the player and
     * draws the probed distances as coloured lines. Flag bits 1, 2, 4 and 8 pick the directions,
     * e.g. 5 draws down and right. All four probes run whatever the flags.
     */
    private void drawCollisionBox(Object g, int dx, int dy, int flags) {
        TileMap map;
        int cx = (map = this.player.getMap()).probeDown(this.player.getX() + dx, this.player.getY() + dy);
        int py = this.player.getY() + dy - camera.getY() + startY;
        int px = this.player.getX() + dx - camera.getX() + startX;
        if ((flags & 1) != 0) {
            this.renderer.setColor(g, 16711680);
            this.renderer.drawLine(g, px, py, px, py + cx);
        }
        cx = map.probeUp(this.player.getX() + dx, this.player.getY() + dy);
        if ((flags & 2) != 0) {
            this.renderer.setColor(g, 65280);
            this.renderer.drawLine(g, px, py, px, py - cx);
        }
        cx = map.probeRight(this.player.getX() + dx, this.player.getY() + dy);
        if ((flags & 4) != 0) {
            this.renderer.setColor(g, 255);
            this.renderer.drawLine(g, px, py, px + cx, py);
        }
        cx = map.probeLeft(this.player.getX() + dx, this.player.getY() + dy);
        if ((flags & 8) != 0) {
            this.renderer.setColor(g, 16711935);
            this.renderer.drawLine(g, px, py, px - cx, py);
        }
    }

    /**
     * Draws back to front: fill above the map, sky, half-speed background, foreground strip under
     * the map, main tiles, actors, player, companion, camera overlay, debug lines, effect pools,
     * smoke and HUD. Later draws cover earlier ones, so this order sets the layering.
     */
    public final void render(Object g) {
        Actor sprite;
        int camY = -this.camera.getY();
        // camY is positive when the camera is above the map top; that band is filled with a flat
        // colour.
        if (camY > 0) {
            this.renderer.setColor(g, 3253404);
            this.renderer.fillClipped(g, 0, 0, viewWidth, camY);
        }
        // Sky scroll adds the time-driven skyOffset to the raw camera X and shifts the sum right
        // by 12, so the sky moves far slower than the camera.
        int skyX = this.skyOffset + this.camera.getRawX() >> 12;
        if (this.stages[1] != null) {
            this.stages[1].render(g, skyX, this.camera.getY());
        } else {
            // Without a sky layer an image is loaded once and cached, choosing by ending at the
            // moment of first load; if it is missing, the whole view is filled flat.
            if (this.skyImage == null) {
                this.skyImage = this.ending ? ImageCache.loadImage("/gc.png") : ImageCache.loadImage("/dummysky.png");
            }
            if (this.skyImage != null) {
                this.renderer.drawImageClipped(g, this.skyImage, 0, 0);
            } else {
                this.renderer.setColor(g, 3253404);
                this.renderer.fillClipped(g, 0, 0, viewWidth, viewHeight);
            }
        }
        if (this.stages[2] != null) {
            this.stages[2].render(g, this.camera.getX() / 2, this.camera.getY());
        }
        int pixelHeight = this.stages[2] != null ? this.stages[2].getMap().pixelHeight() : this.stages[0].getMap().pixelHeight();
        // Height below the map's bottom edge on screen, e.g. view 208, map 160 and camera at 0
        // give 48, so the strip starts at y 160 and scrolls at half camera speed.
        int bottomPad = viewHeight - (pixelHeight + camY);
        Image foreImage = ImageCache.loadImage("/fore.png");
        int foreX = -this.camera.getX() / 2;
        if (foreImage != null) {
            this.renderer.drawImageClipped(g, foreImage, foreX, viewHeight - bottomPad);
        } else {
            this.renderer.setColor(g, 0);
            this.renderer.fillClipped(g, 0, viewHeight - bottomPad, viewWidth, bottomPad);
        }
        if (this.currentStage != null) {
            this.currentStage.render(g, this.camera.getX(), this.camera.getY());
        }
        int index = 0;
        while (index < this.actors.length) {
            int st;
            sprite = this.actors[index];
            st = sprite.getState();
            // Actors marked inactive by update (out of range) and actors in state 7 are not
            // painted.
            if (sprite.isActive() && st != 7) {
                sprite.paint(g, this.camera, startX, startY, levelWidth, levelHeight);
            }
            if (Config.debug) {
                this.drawActorBox(g, this.camera, sprite);
            }
            ++index;
        }
        // the player blinks while hurt
        if (this.player.getState() == 3 || this.player.hurt) {
            // While hurt or in state 3 the player is drawn only in the first 201 ms of each 400
            // ms, e.g. state time 150 shows and 350 hides.
            if (this.player.getStateTime() % 400 <= 200) {
                this.player.paint(g, this.camera, startX, startY, levelWidth, levelHeight);
            }
        } else {
            this.player.paint(g, this.camera, startX, startY, levelWidth, levelHeight);
        }
        if (this.companion != null) {
            this.companion.paint(g, this.camera, startX, startY, levelWidth, levelHeight);
        }
        this.camera.paint(g, this.camera, startX, startY, levelWidth, levelHeight);
        if (Config.debug) {
            // Debug probes; the last argument selects directions as in drawCollisionBox.
            this.drawCollisionBox(g, this.player.getHalfWidth(), Actor.getUnitSize(), 2);
            this.drawCollisionBox(g, this.player.getForwardOffset(), Actor.getUnitSize(), 2);
            this.drawCollisionBox(g, this.player.getRearOffset(), Actor.getUnitSize(), 2);
            this.drawCollisionBox(g, this.player.getFrontOffset(), this.player.getBackOffset(), 5);
            this.drawCollisionBox(g, this.player.getRightOffset(), this.player.getFootInset(), 1);
        }
        WobblingSparkle.paintAll(g, this.camera.getX(), this.camera.getY());
        Sparkle.renderAll(g, this.camera.getX(), this.camera.getY());
        Effect.renderAll(g, this.camera.getX(), this.camera.getY());
        GelShot.drawAll(g, this.camera.getX(), this.camera.getY());
        ParticlePool.drawAll(g, this.camera.getX(), this.camera.getY());
        if (this.smoke != null) {
            this.smoke.render(g, this.camera.getX(), this.camera.getY());
        }
        // The HUD is skipped in demo mode and, since showEnding sets demoMode, during the ending.
        if (!this.demoMode) {
            this.drawHud(g);
        }
    }

    /**
     * Draws value one digit at a time from the place given by divisor down to ones, each 6 pixels
     * apart; e.g. 1234 with 1000000 draws 0001234 across seven places, and divisor 10 always draws
     * two digits.
     */
    private void drawDigits(Object g, int value, int divisor, int x, int y) {
        int place = 0;
        do {
            int digit = value / divisor;
            this.renderer.drawStrip(g, this.numsImage, digit, x + place * 6, y, 6);
            value -= digit * divisor;
            divisor /= 10;
            place++;
        } while (divisor != 0);
    }

    /**
     * Loads HUD images and derives the layout. n and n2 are the view width and height, used only
     * to centre the karate panel. hudRowY is nine eighths of the widest icon, e.g. 16 gives 18.
     */
    private void initHud(int n, int n2) {
        this.heartImage = ImageCache.loadImage("/heart_hud.png");
        this.heartWidth = this.renderer.imageWidth(this.heartImage);
        this.heartHeight = this.renderer.imageHeight(this.heartImage);
        this.livesImage = ImageCache.loadImage("/lives_hud.png");
        this.livesWidth = this.renderer.imageWidth(this.livesImage);
        this.livesHeight = this.renderer.imageHeight(this.livesImage);
        this.gelImage = ImageCache.loadImage("/gel_hud.png");
        this.gelWidth = this.renderer.imageWidth(this.gelImage);
        this.karateImage = ImageCache.loadImage("/karate_hud.png");
        this.karateWidth = this.renderer.imageWidth(this.karateImage);
        this.karateHeight = this.renderer.imageHeight(this.karateImage);
        this.numsImage = ImageCache.loadImage("/nums.png");
        this.numsStep = 5 * this.renderer.imageHeight(this.numsImage) / 4;
        int basePadding = Math.max(this.livesWidth, Math.max(this.heartWidth, this.gelWidth));
        this.hudRowY = 9 * basePadding / 8;
        this.karateX = (n - this.karateWidth) / 2;
        this.karateY = (n2 - this.karateHeight) / 2;
    }

    /**
     * Y of a HUD row: rows stack by five quarters of the previous row's height, e.g. numsStep 10
     * with lives and heart 8 high gives 0, 10, 20, 30; every slot above 2 uses the last formula.
     */
    private int getHudOffset(int slot) {
        switch (slot) {
            case 0: {
                return 0;
            }
            case 1: {
                return this.numsStep;
            }
            case 2: {
                return this.numsStep + 5 * this.livesHeight / 4;
            }
        }
        return this.numsStep + 5 * (this.livesHeight + this.heartHeight) / 4;
    }

    /**
     * Draws score, lives, collected and total hearts, and gel down the left edge, then a centred
     * panel: the level's heart total for the first 4000 ms, and later the karate value while it is
     * above zero and the level has not ended.
     */
    private void drawHud(Object g) {
        int n = 1;
        int n2 = 1 + this.hudRowY;
        this.drawDigits(g, Score.score, 1000000, n, this.getHudOffset(0));
        this.renderer.drawImageClipped(g, this.livesImage, n, this.getHudOffset(1));
        this.drawDigits(g, Score.lives, 10, n2, this.getHudOffset(1));
        this.renderer.drawImageClipped(g, this.heartImage, n, this.getHudOffset(2));
        this.drawDigits(g, Score.levelHearts, 10, n2, this.getHudOffset(2));
        // Strip frame 10 sits between the two two-digit heart numbers, each 12 pixels wide.
        this.renderer.drawStrip(g, this.numsImage, 10, n2 + 12, this.getHudOffset(2), 6);
        this.drawDigits(g, Score.levelHeartCount, 10, n2 + 18, this.getHudOffset(2));
        this.renderer.drawImageClipped(g, this.gelImage, n, this.getHudOffset(3));
        this.drawDigits(g, Score.gel, 10, n2, this.getHudOffset(3));
        int n3 = this.player.getKarateLeft();
        if (this.elapsedTime < 4000) {
            this.drawDigits(g, Score.levelHeartCount, 10, this.karateX, this.karateY + 1);
            this.renderer.drawImageClipped(g, this.heartImage, this.karateX + 16, this.karateY);
        } else if (n3 > 0 && !this.isLevelEnded()) {
            // Scales the remaining karate amount, e.g. 25600 left gives 2.
            int n4 = 20000 * n3 / 256000;
            this.renderer.drawImageClipped(g, this.karateImage, this.karateX, this.karateY);
            this.drawDigits(g, n4, 10, this.karateX + 8, this.karateY + 1);
        }
    }

    public final boolean isLevelEnded() {
        return this.player.ended;
    }

    /**
     * Advances one frame by deltaMs. Input is applied before the player moves. Actors, effects and
     * camera update only when the player is not in state 1; that state returns early and also
     * freezes sky scrolling and visibleCount.
     */
    public final void update(int deltaMs) {
        this.elapsedTime += deltaMs;
        ++this.frameCount;
        if (!this.demoMode) {
            // While the camera is locked, input is ignored and horizontal motion is stopped.
            if (!CameraView.isLocked()) {
                this.handleAction(this.player, this.nextMode);
            } else {
                this.player.setVelocityX(0);
            }
        }
        // In state 2 the camera locks onto the player after the player's update.
        if (this.player.getState() == 2) {
            this.player.update(deltaMs);
            camera.lockOn();
        } else {
            this.player.update(deltaMs);
        }
        if (this.companion != null) {
            this.companion.update(deltaMs);
        }
        boolean panning = CameraView.isLocked();
        boolean falling = this.player.isFalling();
        if (this.player.getState() == 1) {
            return;
        }
        this.visibleCount = 0;
        int index = 0;
        while (index < this.actors.length) {
            Actor sprite;
            int state;
            sprite = this.actors[index];
            // Range is measured from the camera, not the player.
            boolean inRange = this.isInRange(sprite, this.camera);
            state = sprite.getState();
            // An actor updates when it is visible, or when it is in range (or a TimedActor) unless
            // the camera is panning while the player falls and the actor is not blocked.
            if ((!panning || !falling || sprite.isBlocked()) && (inRange || sprite instanceof TimedActor) || sprite.isVisible()) {
                sprite.update(deltaMs);
                sprite.tickListeners();
                GelShot.collect(sprite);
                if (sprite.isChaseable() && sprite.overlapsColumn(this.camera.getX(), levelWidth) && sprite.isFarBelow(this.camera)) {
                    ++this.visibleCount;
                }
            }
            // Active is recomputed every frame from range alone; render paints only active actors.
            sprite.setActive(false);
            if (inRange) {
                sprite.setActive(true);
            }
            // Actors in state 7 are restarted after this frame's update.
            if (state == 7) {
                sprite.restart();
            }
            ++index;
        }
        WobblingSparkle.tickAll();
        Sparkle.updateAll();
        Effect.updateAll(deltaMs);
        ParticlePool.updateAll(deltaMs);
        if (this.smoke != null) {
            this.smoke.update(deltaMs);
        }
        // Shots freeze while the camera is panning.
        if (!panning) {
            GelShot.updateAll(deltaMs);
        }
        this.camera.update(deltaMs);
        this.skyOffset += deltaMs * this.timeScale / 1000;
    }

    /**
     * Private; create is the way in. It loads stage 0, so renderer and demoMode are stored first
     * for initHud and the choice of player.
     */
    private LevelScreen(MapRenderer[] stages, Painter renderer, boolean demoMode) {
        this.demoMode = demoMode;
        this.renderer = renderer;
        this.stages = stages;
        this.loadStage(stages[0]);
    }

    /**
     * Builds a level from levelResources[stage], with tile sheets picked by stage / 5 (e.g. stage
     * 7 uses theme 1). Valid stages are 0 to 14; any exception while reading or constructing
     * returns null. A layer whose sheet fails to load is left null.
     */
    public static LevelScreen create(Painter renderer, int stage, int baseX, int baseY, boolean demoMode) {
        int themeIdx = stage / 5;
        LevelScreen result = null;
        MapRenderer[] stageRenderers = new MapRenderer[3];
        int mapX = baseX;
        int mapY = baseY;
        Class objLoader = LevelScreen.class;
        try {
            for (int layerIdx = 0; layerIdx < 3; ++layerIdx) {
                TileMap mapData;
                String fmpPath = LevelScreen.levelResources[stage][layerIdx];
                InputStream fmpStream = objLoader.getResourceAsStream(fmpPath);
                mapData = LevelLoader.readLevel(fmpStream);
                // The main layer is forced to 16-pixel tiles; sky and background layers halve
                // whatever size the file gives.
                if (layerIdx == 0) {
                    mapData.setTileWidth(16);
                    mapData.setTileHeight(16);
                } else {
                    mapData.setTileWidth(mapData.getTileWidth() / 2);
                    mapData.setTileHeight(mapData.getTileHeight() / 2);
                }
                String tilePath = tileResources[themeIdx][layerIdx];
                TileSet sheet = new TileSet(tilePath);
                if (sheet.isLoaded()) {
                    stageRenderers[layerIdx] = new MapRenderer(mapData, sheet, mapX, mapY, 0, 0);
                    continue;
                }
                stageRenderers[layerIdx] = null;
            }
            result = new LevelScreen(stageRenderers, renderer, demoMode);
        }
        catch (Exception e) {
            result = null;
        }
        return result;
    }

    public final int getPlayerState() {
        return this.player.getState();
    }

    /**
     * Hands control away from the player: it becomes intangible, input is cleared and a companion
     * running left takes the camera.
     */
    public final void activate() {
        this.player.setIntangible(true);
        this.clearMode();
        this.spawnCompanion();
    }

    private void spawnCompanion() {
        this.companion = new ScrollingBody(null, this.currentStage.getMap(), this.player.getRawX(), this.player.getRawY());
        this.companion.setVelocityX(-runSpeed);
        this.companion.setIntangible(true);
        camera.setTarget(this.companion);
    }

    /**
     * Builds an empty map three views wide and tall enough to cover the view, every cell set to
     * 63; e.g. 176x208 with 16-pixel tiles gives 33 columns and 13 rows. It uses the static level
     * size from the last load.
     */
    private static TileMap createMap(int tileW, int tileH) {
        int y;
        TileMap tileMap = new TileMap();
        tileMap.setTileHeight(tileH);
        tileMap.setTileWidth(tileW);
        int cols = levelWidth * 3 / tileW;
        int[][] terrain = new int[y = (levelHeight + tileH - 1) / tileH][cols];
        tileMap.setTiles(terrain);
        int row = 0;
        while (row < terrain.length) {
            int col = 0;
            while (col < terrain[0].length) {
                terrain[row][col] = 63;
                ++col;
            }
            ++row;
        }
        return tileMap;
    }

    /**
     * Turns the level into the ending scene: the main layer gets a blank map and the sky and
     * background layers are dropped. A companion runs right from one view width in along the
     * bottom, the camera follows it, and three bees replace the actor list.
     */
    public final void showEnding() {
        MapRenderer[] stages = new MapRenderer[3];
        int tileW = this.currentStage.getMap().getTileWidth();
        TileMap tiles = LevelScreen.createMap(this.currentStage.getMap().getTileWidth(), this.currentStage.getMap().getTileHeight());
        stages[0] = this.stages[0];
        this.currentStage = stages[0];
        stages[1] = null;
        stages[2] = null;
        this.currentStage.setMap(tiles);
        this.stages = stages;
        Entity proto = new Headband("/johnny_all.png", 34, 37);
        int companionY = levelHeight - proto.getHeight();
        this.companion = new ScrollingBody(proto, this.currentStage.getMap(), levelWidth << 8, companionY << 8);
        this.companion.setVelocityX(3 * runSpeed / 4);
        this.companion.setIntangible(true);
        this.companion.landed = true;
        this.companion.animateRunStart();
        this.camera = new CameraView(this.companion, tiles, levelWidth, levelHeight);
        this.camera.snapTo(levelWidth << 8, 0);
        Actor[] beeList = new Actor[3];
        for (int beeIdx = 0; beeIdx < beeList.length; ++beeIdx) {
            RandomUtil.randomRange(tileW, tileW << 1);
            RandomUtil.randomRange(tileW, tileW << 1);
            Actor bee = new SpringFollower(new AnimatedSprite("/bee_all.png", 21, 16), tiles, beeIdx, beeIdx * tileW << 8, beeIdx * tileW << 8, this.companion);
            bee.startFloating();
            // Each bee starts within about two tiles either side of the companion, e.g. -32 to 32
            // pixels with 16-pixel tiles, converted to fixed point.
            bee.moveTo(this.companion.getRawX() + (RandomUtil.randomRange(0, tileW << 2) - (tileW << 1) << 8), this.companion.getRawY() - (RandomUtil.randomRange(0, tileW << 2) - (tileW << 1) << 8));
            beeList[beeIdx] = bee;
        }
        this.actors = beeList;
        // demoMode hides the HUD and stops input; ending keeps every bee in range.
        this.demoMode = true;
        this.ending = true;
    }

    static {
        levelResources = new String[][]{
            {"/t11.fmp", "/sky.fmp", "/b11.fmp"},
            {"/t12.fmp", "/sky.fmp", "/b12.fmp"},
            {"/t13.fmp", "/sky.fmp", "/b11.fmp"},
            {"/t14.fmp", "/sky.fmp", "/b12.fmp"},
            {"/t15.fmp", "/sky.fmp", "/b11.fmp"},
            {"/t21.fmp", "/sky.fmp", "/b21.fmp"},
            {"/t22.fmp", "/sky.fmp", "/b21.fmp"},
            {"/t23.fmp", "/sky.fmp", "/b21.fmp"},
            {"/t24.fmp", "/sky.fmp", "/b21.fmp"},
            {"/t25.fmp", "/sky.fmp", "/b21.fmp"},
            {"/t31.fmp", "/sky.fmp", "/b31.fmp"},
            {"/t32.fmp", "/sky.fmp", "/b31.fmp"},
            {"/t33.fmp", "/sky.fmp", "/b31.fmp"},
            {"/t34.fmp", "/sky.fmp", "/b31.fmp"},
            {"/t35.fmp", "/sky.fmp", "/b31.fmp"}
        };
    }
}
