package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Unordered set of name/value pairs backed by a Hashtable. A null value is not stored, so a key
 * given as null reads back as missing.
 */
public final class JsonObject {

    private Hashtable map = new Hashtable();

    public JsonObject(String s) throws JsonException {
        this(new JsonTokener(s));
    }

    /**
     * Reads '{', then key ':' value pairs separated by ',' or ';', up to '}'.
     */
    public JsonObject(JsonTokener jsontokener) throws JsonException {
        if (jsontokener.nextClean() != '{') {
            throw jsontokener.syntaxError("A JSONObject text must begin with '{'");
        }
        do {
            char c = jsontokener.nextClean();
            if (c == 0) {
                throw jsontokener.syntaxError("A JSONObject text must end with '}'");
            }
            if (c == '}') {
                return;
            }
            jsontokener.back();
            String key = String.valueOf(jsontokener.nextValue());
            if (jsontokener.nextClean() != ':') {
                throw jsontokener.syntaxError("Expected a ':' after a key");
            }
            Object value = jsontokener.nextValue();
            if (value != null) {
                map.put(key, value);
            }
            switch (jsontokener.nextClean()) {
            case ',':
            case ';':
                if (jsontokener.nextClean() == '}') {
                    return;
                }
                jsontokener.back();
                break;
            case '}':
                return;
            default:
                throw jsontokener.syntaxError("Expected a ',' or '}'");
            }
        } while (true);
    }

    private Object getValue(String key) throws JsonException {
        Object value = map.get(key);
        if (value == null) {
            throw new JsonException("JSONObject[" + quote(key) + "] not found.");
        }
        return value;
    }

    /**
     * The value as text; a number gives its digits.
     */
    public final String getString(String key) throws JsonException {
        return getValue(key).toString();
    }

    public final int getInt(String key) throws JsonException {
        return (int) getLong(key);
    }

    /**
     * A number, or a string holding one; a fraction is cut off.
     */
    public final long getLong(String key) throws JsonException {
        Object value = getValue(key);
        if (value instanceof Double) {
            return (long) ((Double) value).doubleValue();
        }
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            throw new JsonException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    public final JsonArray getArray(String key) throws JsonException {
        Object value = getValue(key);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        }
        throw new JsonException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    /**
     * JSON text of a value: null as null, a string quoted and escaped, anything else as its
     * toString.
     */
    public static String valueToString(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return quote((String) value);
        }
        return value.toString();
    }

    static String quote(String s) {
        StringBuffer buffer = new StringBuffer(s.length() + 2);
        buffer.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':
            case '\\':
                buffer.append('\\').append(c);
                break;
            case '\n':
                buffer.append("\\n");
                break;
            case '\r':
                buffer.append("\\r");
                break;
            case '\t':
                buffer.append("\\t");
                break;
            default:
                if (c < ' ') {
                    String hex = Integer.toHexString(c);
                    buffer.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
                } else {
                    buffer.append(c);
                }
            }
        }
        return buffer.append('"').toString();
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer("{");
        for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (buffer.length() > 1) {
                buffer.append(',');
            }
            buffer.append(quote(key.toString())).append(':').append(valueToString(map.get(key)));
        }
        return buffer.append('}').toString();
    }
}
