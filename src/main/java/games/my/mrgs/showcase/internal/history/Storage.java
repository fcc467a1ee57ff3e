package games.my.mrgs.showcase.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Where a value is kept between runs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Storage<T>
{
    /**
     * The kept value, or an empty one when nothing is kept.
     */
    @NonNull
    T read();

    void write(@NonNull T value);
}
