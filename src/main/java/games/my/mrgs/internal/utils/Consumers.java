/*
 * Supplies a BiConsumer that ignores both arguments; each call makes a new instance.
 */
package games.my.mrgs.internal.utils;

import games.my.mrgs.utils.optional.BiConsumer;

/**
 * Ready-made consumers.
 */
public final class Consumers {
    private Consumers() {}

    /**
     * A consumer that does nothing.
     */
    public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
        return new BiConsumer<T, U>() {
            @Override
            public void accept(T t, U u) {
            }
        };
    }
}
