package stubserver;

/** The stand-in server's routes for the core area. */
final class CoreRoutes {
    private CoreRoutes() {}

    static void register() {
    }
}
