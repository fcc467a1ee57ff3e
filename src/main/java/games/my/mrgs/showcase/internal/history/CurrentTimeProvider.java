/*
 * Gives the current time from MRGS.timeUnix(), narrowed to int seconds, the unit of HistoryItem
 * view times.
 */
package games.my.mrgs.showcase.internal.history;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.optional.Supplier;

/**
 * The current time in epoch seconds.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CurrentTimeProvider implements Supplier<Integer>
{
    @Override
    public Integer get()
    {
        return (int) MRGS.timeUnix();
    }
}
