package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * An error reported by the SDK: a code and a readable text.
 */
public class MRGSError {
    private final int errorCode;
    private final String errorText;

    public MRGSError(int code, String text) {
        this.errorCode = code;
        this.errorText = text;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSError{code=" + errorCode + ", text=" + errorText + "}";
    }
}
