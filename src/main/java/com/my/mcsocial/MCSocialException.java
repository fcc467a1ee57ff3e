package com.my.mcsocial;

import games.my.mrgs.MRGSError;

/**
 * A social call's failure as the engine receives it: the network, the SDK's error code and text,
 * and the call that failed.
 */
public class MCSocialException extends Exception {
    private final int socialNetwork;
    private final int code;

    public MCSocialException(int socialNetwork, int code, String message) {
        super(message);
        this.socialNetwork = socialNetwork;
        this.code = code;
    }

    public static MCSocialException fromMRGSError(int socialNetwork, MRGSError error, String context) {
        return new MCSocialException(socialNetwork, error.getErrorCode(), context + ": " + error.getErrorText());
    }

    @Override
    public String toString() {
        return "MCSocialException{network=" + socialNetwork + ", code=" + code + ", " + getMessage() + "}";
    }
}
