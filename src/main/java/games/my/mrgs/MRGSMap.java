package games.my.mrgs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered map of JSON-like values: String, Number, Boolean, MRGSMap, MRGSList or any other
 * java.util.List. It wraps a map rather than being one, so that get can be generic.
 */
public class MRGSMap {
    private final Map<Object, Object> values = new LinkedHashMap<>();

    public MRGSMap() {}

    public Object put(Object key, Object value) {
        return values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Object key) {
        return (T) values.get(key);
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Object key, T defaultValue) {
        return values.containsKey(key) ? (T) values.get(key) : defaultValue;
    }

    public Object valueForKey(Object key) {
        return values.get(key);
    }

    /**
     * The map as JSON text; MRGSJson.mapWithString reads it back.
     */
    public String asJsonString() {
        try {
            return toJson(this).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof MRGSMap) {
            JSONObject object = new JSONObject();
            for (Map.Entry<Object, Object> entry : ((MRGSMap) value).values.entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    @Override
    public String toString() {
        return asJsonString();
    }
}
