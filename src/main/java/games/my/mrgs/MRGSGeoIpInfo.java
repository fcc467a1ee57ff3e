package games.my.mrgs;

/**
 * The result of a geo-IP lookup by the SDK server.
 */
public class MRGSGeoIpInfo {
    private final String country;

    MRGSGeoIpInfo(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
