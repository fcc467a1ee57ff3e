package games.my.mrgs;

/**
 * The settings of one SDK module, set by the game in code or read from the settings file.
 */
public interface MRGSModuleParams {
}
