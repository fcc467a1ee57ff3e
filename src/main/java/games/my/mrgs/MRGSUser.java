package games.my.mrgs;

/**
 * A user of the older social API; only the engine's onUsersSuccess callback still names it.
 */
public interface MRGSUser {
}
