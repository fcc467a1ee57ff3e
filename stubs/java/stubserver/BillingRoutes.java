package stubserver;

/** The stand-in server's routes for the billing area. */
final class BillingRoutes {
    private BillingRoutes() {}

    static void register() {
    }
}
