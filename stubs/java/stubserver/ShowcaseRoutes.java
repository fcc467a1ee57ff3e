package stubserver;

/** The stand-in server's routes for the showcase area. */
final class ShowcaseRoutes {
    private ShowcaseRoutes() {}

    static void register() {
    }
}
