package stubserver;

/** The stand-in server's routes for the bridge area. */
final class BridgeRoutes {
    private BridgeRoutes() {}

    static void register() {
    }
}
