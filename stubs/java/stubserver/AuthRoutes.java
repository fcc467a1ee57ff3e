package stubserver;

/** The stand-in server's routes for sign-in (the MyGames account). */
final class AuthRoutes {
    private AuthRoutes() {}

    static void register() {
    }
}
