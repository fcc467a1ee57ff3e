package com.my.mcsocial;

/**
 * Chooses the thread on which social results reach the engine.
 */
public interface MCSocialThreadHelper {
    void runOnNecessaryThread(Runnable runnable);
}
