// Backend stand-in: a small JSON helper over Gson (org.json of android-all works only under Robolectric).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    static final Gson GSON = new Gson();

    private Json() {
    }

    /** An ordered object from key, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    static String str(Object value) {
        return GSON.toJson(value);
    }

    static JsonElement parse(String text) {
        return new JsonParser().parse(text);
    }

    /** Flattens a JSON body into form-style keys: {"user":{"email":"a"}} gives user[email]=a, arrays give ids[]. */
    static void flatten(String prefix, JsonElement element, Map<String, List<String>> into) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
                flatten(prefix == null ? e.getKey() : prefix + "[" + e.getKey() + "]", e.getValue(), into);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                flatten(prefix + "[]", item, into);
            }
        } else if (!element.isJsonNull() && prefix != null) {
            into.computeIfAbsent(prefix, k -> new ArrayList<>()).add(element.getAsString());
        }
    }
}
