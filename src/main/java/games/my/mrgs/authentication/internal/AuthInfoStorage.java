/*
 * Persists one MRGSAuthInfo per provider as an encoded file in MRGSFileManager's auth directory,
 * with a fixed file name for Amazon and another for MyGames. Saving marshals the token to parcel
 * bytes and encodes them with the key string; loading reverses those steps, so both sides must use
 * the same key string. Each load failure (no file, failed decode, failed unmarshal) becomes an
 * empty Optional rather than an exception.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AuthInfoStorage {
    private static final String AMAZON = "amzn.dat";
    private static final String MYGAMES = "mygames.dat";

    private final String encryptString;
    private final String fileName;

    private AuthInfoStorage(String encrypt, String fileName) {
        this.encryptString = encrypt;
        this.fileName = fileName;
    }

    public static AuthInfoStorage createAmazonStorage(String encrypt) {
        return new AuthInfoStorage(encrypt, AMAZON);
    }

    public static AuthInfoStorage createMyGamesStorage(String encrypt) {
        return new AuthInfoStorage(encrypt, MYGAMES);
    }

    /**
     * Resolved on every call, so clear, load and save always agree on the path, and two instances
     * for the same provider share one file.
     */
    private File getTokenFile() {
        File dir = new File(MRGSFileManager.getAuthPath());
        return new File(dir, fileName);
    }

    public void clear() {
        // The boolean result of delete is discarded, so clearing an absent file is silent.
        getTokenFile().delete();
    }

    @NonNull
    public Optional<MRGSAuthInfo> load(String socialId) {
        byte[] data = MRGSFileManager.readFile(getTokenFile());
        if (data == null) {
            return Optional.empty();
        }

        byte[] decoded = MRGS.decode(data, encryptString.getBytes(), false);
        if (decoded == null) {
            MRGSLog.error("TokenStorage can not decode token");
            return Optional.empty();
        }

        try {
            MRGSAuthInfo token = MRGSParcelableUtil.unmarshall(decoded, MRGSAuthInfo.CREATOR);
            if (token != null) {
                // The social id is not part of the stored bytes; it is set from the caller's
                // argument on each load.
                token.setSocialId(socialId);
            }

            return Optional.ofNullable(token);
        } catch (Exception e) {
            MRGSLog.error(e);
        }

        return Optional.empty();
    }

    public void save(MRGSAuthInfo token) {
        byte[] data = MRGSParcelableUtil.marshall(token);
        data = MRGS.encode(data, encryptString.getBytes());
        MRGSFileManager.writeFile(data, getTokenFile());
    }
}
