/*
 * Tests the parser behind JsonObject and JsonArray on nested values, escapes, numbers read as text
 * and single quotes. It also tests the JsonException thrown for missing keys, non-numbers and
 * malformed input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonTest {

    @Test
    public void parsesNestedObjectsAndArrays() throws Exception {
        JsonObject json = new JsonObject(" {\"ret\": 1, \"user\": {\"name\": \"Ann\", \"tags\": [\"a\", {\"k\": [1, 2.5, true]}]}, \"id\": 12345678901} ");
        assertEquals(1, json.getInt("ret"));
        // 12345678901 exceeds the int range, so it is read with getLong.
        assertEquals(12345678901L, json.getLong("id"));
        // getString on a nested object gives its text, which is parsed again into its own
        // JsonObject.
        JsonObject user = new JsonObject(json.getString("user"));
        assertEquals("Ann", user.getString("name"));
        JsonArray list = user.getArray("tags");
        assertEquals(2, list.size());
        assertEquals("a", list.getString(0));
        JsonArray inner = list.getObject(1).getArray("k");
        // toString writes the array back compactly, with no spaces.
        assertEquals("[1,2.5,true]", inner.toString());
    }

    @Test
    public void readsEscapesAndNumbersAsText() throws Exception {
        JsonObject json = new JsonObject("{\"s\": \"a\\\"b\\\\c\\n\\u4e00/\", \"n\": 42, 'q': 'x'}");
        assertEquals("a\"b\\c\n\u4e00/", json.getString("s"));
        assertEquals("42", json.getString("n"));
        assertEquals("x", json.getString("q"));
        // valueToString quotes the text and escapes the quote, the backslash and the newline, but
        // leaves the non-ASCII character and the slash as they are.
        assertEquals("\"a\\\"b\\\\c\\n\u4e00/\"", JsonObject.valueToString(json.getString("s")));
    }

    @Test
    public void missingKeysAndBadTextThrow() throws Exception {
        JsonObject json = new JsonObject("{\"a\": null, \"b\": \"text\"}");
        // A key holding JSON null counts as missing for getString.
        for (String key : new String[] { "a", "missing" }) {
            try {
                json.getString(key);
                fail(key);
            } catch (JsonException expected) {
            }
        }
        try {
            json.getInt("b");
            fail("not a number");
        } catch (JsonException expected) {
        }
        // The top-level text must be an object, so even the valid array "[1]" is refused.
        for (String text : new String[] { "not json", "{\"a\" 1}", "{\"a\": [1, 2}", "{\"a\": \"open", "[1]" }) {
            try {
                new JsonObject(text);
                fail(text);
            } catch (JsonException expected) {
            }
        }
    }
}
