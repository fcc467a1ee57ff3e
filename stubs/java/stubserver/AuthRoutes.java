package stubserver;

/** The stand-in server's routes for the auth area. */
final class AuthRoutes {
    private AuthRoutes() {}

    static void register() {
    }
}
