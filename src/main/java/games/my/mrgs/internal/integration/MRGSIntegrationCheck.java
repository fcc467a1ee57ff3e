package games.my.mrgs.internal.integration;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one report per DiagnosticInfo class, so that every module adds to the same one.
 */
public final class MRGSIntegrationCheck {
    private static final Map<Class<?>, DiagnosticInfo> infos = new HashMap<>();

    private MRGSIntegrationCheck() {}

    /**
     * The shared instance of cls, made through its no-argument constructor (private ones too) on
     * first use.
     */
    public static synchronized <T extends DiagnosticInfo> T getDiagnosticInfo(Class<T> cls) {
        DiagnosticInfo info = infos.get(cls);
        if (info == null) {
            try {
                Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                info = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can not create " + cls.getName(), e);
            }
            infos.put(cls, info);
        }
        return cls.cast(info);
    }
}
