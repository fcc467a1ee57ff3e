package games.my.mrgs.utils.optional;

/**
 * A source of values.
 */
public interface Supplier<T> {
    T get();
}
