/*
 * Persists one MyGames user in a single file. save marshals the user to parcel bytes, encodes them
 * with the key string's bytes and writes the file; load reads, decodes and unmarshals them back
 * into an AuthUser; clear deletes the file. Each call rebuilds the path from the auth path and the
 * file name, so all three act on the same file.
 */
package games.my.mrgs.authentication.mygames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;

/**
 * Keeps the signed-in MyGames user in a file under the auth path, encoded with the key string
 * given at creation.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class UserStorage {
    private static final String MYGAMES_USER = "mygames_user.dat";

    /**
     * Its bytes are the key for both encode and decode, so the same string must be given to read
     * back what was saved.
     */
    private final String encryptString;
    private final String fileName;

    private UserStorage(String encrypt, String fileName) {
        this.encryptString = encrypt;
        this.fileName = fileName;
    }

    static UserStorage createMyGamesStorage(String encrypt) {
        return new UserStorage(encrypt, MYGAMES_USER);
    }

    private File getUserFile() {
        return new File(MRGSFileManager.getAuthPath(), fileName);
    }

    void clear() {
        // The delete result is ignored, so clearing when no file exists is not an error.
        getUserFile().delete();
    }

    /**
     * Empty when the file is missing or can not be decoded.
     */
    @NonNull
    Optional<MRGSUser> load() {
        byte[] data = MRGSFileManager.readFile(getUserFile());
        if (data == null) {
            return Optional.empty();
        }
        byte[] decoded = MRGS.decode(data, encryptString.getBytes(), false);
        // A null decode result is logged and treated like a missing file.
        if (decoded == null) {
            MRGSLog.error("UserStorage can not decode user");
            return Optional.empty();
        }
        try {
            // Unmarshals with AuthUser's creator, so the bytes must be a parcel of an AuthUser;
            // any exception is logged and gives empty.
            return Optional.ofNullable(MRGSParcelableUtil.unmarshall(decoded, AuthUser.CREATOR));
        } catch (Exception e) {
            MRGSLog.error(e);
        }
        return Optional.empty();
    }

    void save(MRGSUser user) {
        // Marshals first and then encodes, the reverse of load, which decodes and then unmarshals.
        byte[] data = MRGS.encode(MRGSParcelableUtil.marshall(user), encryptString.getBytes());
        MRGSFileManager.writeFile(data, getUserFile());
    }
}
