/*
 * Persists one Facebook token across app starts. save marshals the Parcelable token, encodes it
 * with the key bytes and writes it to fb.dat; load reverses those steps; clear deletes the file.
 * Nothing is cached in memory, so each load reads the file again.
 */
package games.my.mrgs.authentication.facebook.internal.mobile;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;

/**
 * Keeps the Facebook token in one file under the auth path, encoded with the key string given at
 * creation.
 */
final class TokenStorage {
    private static final String FILE_NAME = "fb.dat";

    private final String encryptString;

    TokenStorage(String encryptString) {
        this.encryptString = encryptString;
    }

    private File getTokenFile() {
        return new File(MRGSFileManager.getAuthPath(), FILE_NAME);
    }

    void clear() {
        // The boolean result of delete is ignored, so clearing when no file exists does nothing.
        getTokenFile().delete();
    }

    /**
     * Empty when the file is missing or cannot be decoded or read back.
     */
    @NonNull
    Optional<Token> load() {
        byte[] data = MRGSFileManager.readFile(getTokenFile());
        if (data == null) {
            return Optional.empty();
        }
        // The key bytes are made the same way as in save; if they differ, decode fails and the
        // method returns empty.
        byte[] decoded = MRGS.decode(data, encryptString.getBytes(), false);
        if (decoded == null) {
            MRGSLog.error("TokenStorage can not decode token");
            return Optional.empty();
        }
        try {
            // ofNullable turns a null unmarshall result into empty. Any exception from a corrupt
            // parcel is logged and also gives empty.
            return Optional.ofNullable(MRGSParcelableUtil.unmarshall(decoded, Token.CREATOR));
        } catch (Exception e) {
            MRGSLog.error(e);
            return Optional.empty();
        }
    }

    void save(Token token) {
        // The token is marshalled to bytes first, then encoded, then written; load undoes these
        // steps in reverse order.
        byte[] data = MRGS.encode(MRGSParcelableUtil.marshall(token), encryptString.getBytes());
        MRGSFileManager.writeFile(data, getTokenFile());
    }
}
