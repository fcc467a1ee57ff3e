package games.my.mrgs.utils.optional;

/**
 * An operation on two values.
 */
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
