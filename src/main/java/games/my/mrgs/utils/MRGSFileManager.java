package games.my.mrgs.utils;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's files, under the app's private files directory.
 */
public final class MRGSFileManager {
    private MRGSFileManager() {}

    /**
     * The directory of the stored sign-in data.
     */
    public static String getAuthPath() {
        return new File(MRGService.getAppContext().getFilesDir(), "MRGService/auth").getAbsolutePath();
    }

    /**
     * The file's bytes, or null when it is missing or unreadable.
     */
    @Nullable
    public static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MRGSStreamUtils.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bytes over the file, making its directories first; false when that fails.
     */
    public static boolean writeFile(byte[] data, File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager can not write " + file, e);
            return false;
        }
    }

    public static boolean existFile(String path) {
        return path != null && new File(path).exists();
    }
}
