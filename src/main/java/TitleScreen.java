/**
 * Animated sprite whose tick is empty, so ticking leaves its frame unchanged.
 */
public final class TitleScreen extends AnimatedSprite
{
    public TitleScreen(final String resource, final int width, final int height) {
        super(resource, width, height);
    }
    
    public final void tick() {
    }
}
