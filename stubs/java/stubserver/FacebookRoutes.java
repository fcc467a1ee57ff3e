package stubserver;

/** The stand-in server's routes for the Facebook Graph API. */
final class FacebookRoutes {
    private FacebookRoutes() {}

    static void register() {
    }
}
