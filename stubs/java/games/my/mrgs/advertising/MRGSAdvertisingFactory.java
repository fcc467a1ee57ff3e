/*
 * Stand-in for the MRGS ad service's factory: one shared ad, and new ones on request.
 */
package games.my.mrgs.advertising;

public final class MRGSAdvertisingFactory {
    private static MRGSAdvert advertising;

    private MRGSAdvertisingFactory() {}

    public static synchronized MRGSAdvert getMRGSAdvertising() {
        if (advertising == null) {
            advertising = new MRGSAdvert();
        }
        return advertising;
    }

    /** The stand-in serves video-only ads like any other. */
    public static MRGSAdvert createMRGSAdvertising(boolean videoOnly) {
        return new MRGSAdvert();
    }
}
