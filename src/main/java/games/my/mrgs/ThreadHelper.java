package games.my.mrgs;

/**
 * Moves a callback onto the thread where it has to run (for the game, the thread that may call
 * native code).
 */
public interface ThreadHelper {
    void runOnNecessaryThread(Runnable r);
}
