package unnamed;

/**
 * Reads JSON text one character at a time for JsonObject and JsonArray.
 */
public final class JsonTokener {

    private String text;

    private int index;

    public JsonTokener(String s) {
        this.text = s;
        this.index = 0;
    }

    /**
     * Steps back one character, so the last character read is read again.
     */
    public final void back() {
        if (this.index > 0) {
            this.index--;
        }
    }

    /**
     * The next character, or 0 past the end of the text.
     */
    final char next() {
        if (this.index < this.text.length()) {
            return this.text.charAt(this.index++);
        }
        this.index++;
        return 0;
    }

    /**
     * Takes the next character that is not blank, or 0 past the end of the text.
     */
    public final char nextClean() {
        char c;
        do {
            c = next();
        } while (c != 0 && c <= ' ');
        return c;
    }

    /**
     * Reads the characters up to the closing quote, turning escapes back into the characters
     * they stand for.
     */
    private String nextString(char quote) throws JsonException {
        StringBuffer buffer = new StringBuffer();
        for (;;) {
            char c = next();
            if (c == 0 || c == '\n' || c == '\r') {
                throw syntaxError("Unterminated string");
            }
            if (c == quote) {
                return buffer.toString();
            }
            if (c == '\\') {
                c = next();
                switch (c) {
                case 'b':
                    c = '\b';
                    break;
                case 't':
                    c = '\t';
                    break;
                case 'n':
                    c = '\n';
                    break;
                case 'f':
                    c = '\f';
                    break;
                case 'r':
                    c = '\r';
                    break;
                case 'u':
                    if (this.index + 4 > this.text.length()) {
                        throw syntaxError("Substring bounds error");
                    }
                    try {
                        c = (char) Integer.parseInt(this.text.substring(this.index, this.index + 4), 16);
                    } catch (NumberFormatException e) {
                        throw syntaxError("Illegal escape.");
                    }
                    this.index += 4;
                    break;
                case '"':
                case '\'':
                case '\\':
                case '/':
                    break;
                default:
                    throw syntaxError("Illegal escape.");
                }
            }
            buffer.append(c);
        }
    }

    /**
     * Reads the value that follows: a string, a JsonObject, a JsonArray, a Boolean, a Long, a
     * Double, or null for the null literal. Other unquoted text is returned as a String.
     */
    public final Object nextValue() throws JsonException {
        char c = nextClean();
        switch (c) {
        case '"':
        case '\'':
            return nextString(c);
        case '{':
            back();
            return new JsonObject(this);
        case '[':
            back();
            return new JsonArray(this);
        }
        StringBuffer buffer = new StringBuffer();
        while (c > ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            buffer.append(c);
            c = next();
        }
        back();
        String s = buffer.toString().trim();
        if (s.length() == 0) {
            throw syntaxError("Missing value");
        }
        if (s.equals("true")) {
            return Boolean.TRUE;
        }
        if (s.equals("false")) {
            return Boolean.FALSE;
        }
        if (s.equals("null")) {
            return null;
        }
        if ((c = s.charAt(0)) == '-' || (c >= '0' && c <= '9')) {
            try {
                if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                    return new Long(Long.parseLong(s));
                }
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
            }
        }
        return s;
    }

    public final JsonException syntaxError(String message) {
        return new JsonException(message + " at character " + this.index);
    }
}
