package games.my.mrgs.showcase.internal.utils;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.net.MalformedURLException;
import java.net.URL;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LinkUtils
{
    private LinkUtils()
    {
    }

    /**
     * True for an absolute http or https link with a host; anything else is a link relative to the
     * SDK server.
     */
    public static boolean validateLink(@Nullable String url)
    {
        if (url == null)
        {
            return false;
        }
        try
        {
            URL parsed = new URL(url);
            return ("http".equals(parsed.getProtocol()) || "https".equals(parsed.getProtocol()))
                    && !parsed.getHost().isEmpty();
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }
}
