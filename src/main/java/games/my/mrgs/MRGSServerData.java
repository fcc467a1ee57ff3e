package games.my.mrgs;

/**
 * The data the SDK server holds for the app, delivered at start to the delegate given to
 * MRGService.service.
 */
public class MRGSServerData {
    private MRGSServerData() {}

    public interface MRGSServerDataDelegate {
        void loadPromoBannersDidFinished(MRGSMap data);

        void loadServerDataDidFinished(MRGSMap data);
    }
}
