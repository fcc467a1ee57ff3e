/*
 * Converts JSON text into MRGSMap and MRGSList trees, and an MRGSMap back into text. mapWithString
 * parses with org.json and then walks the result recursively through fromJson. Objects and arrays
 * become the SDK's collections and JSONObject.NULL becomes null. stringWithMap leaves serialising
 * to the map itself.
 */
package games.my.mrgs.utils;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON text to MRGSMap and back. Objects become MRGSMap, arrays MRGSList, integers Integer (Long
 * past its range), other numbers Double, null null.
 */
public final class MRGSJson {
    private MRGSJson() {}

    /**
     * Null when the text is not a JSON object.
     */
    @Nullable
    public static MRGSMap mapWithString(String json) {
        if (json == null) {
            return null;
        }
        // A parse error, including text whose top level is an array rather than an object, returns
        // null instead of throwing.
        try {
            return (MRGSMap) fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public static String stringWithMap(MRGSMap map) {
        // Null in gives null out.
        return map == null ? null : map.asJsonString();
    }

    /**
     * Nested values recurse, so {"a":[1,null]} becomes a map whose a is a list holding 1 and null;
     * scalars pass through unchanged.
     */
    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            MRGSMap map = new MRGSMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            MRGSList list = new MRGSList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
