/*
 * Holds an ordered list of JSON values in a Vector, filled by parsing text from a JsonTokener.
 * Index accessors go through getValue, which throws JsonException both for an index out of range
 * and for a stored null. toString turns the list back into compact JSON text by joining each
 * value's JsonObject.valueToString form with commas.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray {

    /**
     * Can hold null for an empty slot such as the middle of "[1,,2]"; the getters report such a
     * slot as not found.
     */
    private Vector values;

    public JsonArray() {
        values = new Vector();
    }

    // 获取列表中指定的值，并将其强制转换为JSONObject
    // 参数:
    //     i，值的索引
    // 返回:
    //     JSON对象
    // 抛出:
    //     JSONException 找不到该值或该值不是JSONObject
    public final JsonObject getObject(int i) throws JsonException {
        Object value;
        if ((value = getValue(i)) instanceof JsonObject) {
            return (JsonObject) value;
        } else {
            throw new JsonException((new StringBuffer()).append("JSONArray[")
                    .append(i).append("] is not a JSONObject.").toString());
        }
    }

    // 获取具有指定索引元素的值
    // 参数:
    //     i，值的索引座位
    // 返回:
    //     String值
    // 抛出:
    //     JSONException 找不到该值
    public final String getString(int i) throws JsonException {
        // Any non-null value is returned as its toString text, so numbers and nested objects also
        // succeed here.
        return getValue(i).toString();
    }

    // 从当前的字符文件流中创建JSONArray
    // 参数:
    //     jsontokener
    // 抛出:
    //     JSONException 如果包含语法错误
    public JsonArray(JsonTokener jsontokener) throws JsonException {
        this();
        if (jsontokener.nextClean() != '[')
        	//起始字符必须是[
            throw jsontokener.syntaxError("A JSONArray text must start with '['");
        if (jsontokener.nextClean() == ']')
        	//空json
            return;
        // Pushes the character back so the first element is read whole by the loop.
        jsontokener.back();
        // 进入无限循环
        do {
        	// 如果当前char为，，换一个
            if (jsontokener.nextClean() == ',')
            {
            	// The comma is left in place for the separator switch below. For "[,1]" this
            	// stores null, the switch consumes the comma, then 1 is stored and ']' ends the
            	// parse.
            	jsontokener.back();
            	values.addElement(null);
            }
            else
            {
            	//否则放进去，调用nextValue得到一个JSON或者null，要求放进去的是Object
            	jsontokener.back();
            	values.addElement(jsontokener.nextValue());
            }
            
            //进行判断，直到ch为]或者，；
            switch (jsontokener.nextClean()) {
            default:
                throw jsontokener.syntaxError("Expected a ',' or ']'");

            case ',': // ','
            // A semicolon is accepted as a separator just like a comma.
            case ';': // ';'
            	// 如果进入了这两个分支
                if (jsontokener.nextClean() == ']')
                	//如果当前的字符是],结束
                    return;
                // 否则，继续读取next
                jsontokener.back();
                break;

            case ']': // ']'
                // 如果进入这个分支，结束
                return;
            }
        } while (true);
    }

    /**
     * Both an index outside 0..size-1 and a stored null end in the same "not found" exception.
     */
    private Object getValue(int i) throws JsonException {
        Object obj;
        if (i >= 0 && i < values.size())
            obj = values.elementAt(i);
        else
            obj = null;
        if (obj == null)
            throw new JsonException((new StringBuffer()).append("JSONArray[")
                    .append(i).append("] not found.").toString());
        else
            return obj;
    }

    private String join(String s) throws JsonException {
        int i = values.size();
        StringBuffer stringbuffer = new StringBuffer();
        for (int j = 0; j < i; j++) {
            if (j > 0)
                stringbuffer.append(s);
            stringbuffer.append(JsonObject.valueToString(values
                    .elementAt(j)));
        }

        return stringbuffer.toString();
    }

    // 列表中的值数
    // 返回:
    //     列表中的值数
    public final int size() {
        return values.size();
    }

    // 制作一个JSON格式的JSON文本。它不包含任何空行。
    // 返回:
    //     一个JSON格式的JSON文本。
	public final String toString()
	{
		try
		{
			// Any exception thrown while serializing makes toString return null instead of text.
			return (new StringBuffer()).append('[').append(join(",")).append(']').toString();
		}
		catch(Exception exception)
		{
			return null;
		}
	}
}
