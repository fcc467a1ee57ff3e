package games.my.mrgs.internal.integration;

/**
 * The base of a module's integration report.
 */
public abstract class DiagnosticInfo {
    public abstract String getIntegrationResult();

    public abstract String getRecommendations();

    public abstract String getSettingsInfo();

    public abstract boolean hasSettings();
}
