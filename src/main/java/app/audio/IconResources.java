package app.audio;

/**
 * Anchor of the program's icons icon16.png to icon128.png, which lie beside this class.
 */
public final class IconResources {

    /**
     * Never instantiated; only the class is used to find the icons.
     */
    private IconResources() {
    }
}
