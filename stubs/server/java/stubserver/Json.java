// Stand-in for the app's server: its tiny JSON reader and writer
// (objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int pos;

    private Json(String s) {
        this.s = s;
    }

    /** Parses one JSON value; throws IllegalArgumentException on bad input. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        if (p.skipSpace() < text.length()) {
            throw p.error("trailing characters");
        }
        return value;
    }

    private Object value() {
        if (skipSpace() >= s.length()) {
            throw error("unexpected end");
        }
        char c = s.charAt(pos);
        if (c == '{' || c == '[') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            if (!take(close)) {
                do {
                    if (c == '[') {
                        list.add(value());
                        continue;
                    }
                    expect('"');
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (take(','));
                expect(close);
            }
            return c == '{' ? map : list;
        } else if (take('"')) {
            return string();
        }
        for (Object literal : new Object[] {Boolean.TRUE, Boolean.FALSE, null}) {
            if (s.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = pos;
        // Numbers are read leniently: any run of these characters that Long or Double accepts is
        // kept, so +1, 01 and 1. all parse here, though standard JSON rejects each of them.
        while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
            pos++;
        }
        String num = s.substring(start, pos);
        try {
            return num.matches("-?\\d{1,18}") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        } catch (NumberFormatException e) {
            throw error("bad value");
        }
    }

    /** Reads a string whose opening quote has been consumed. */
    private String string() {
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            } else if (c != '\\' || pos >= s.length()) {
                sb.append(c);
                continue;
            }
            char e = s.charAt(pos++);
            int simple = "\"\\/bfnrt".indexOf(e);
            if (simple >= 0) {
                sb.append("\"\\/\b\f\n\r\t".charAt(simple));
            } else if (e == 'u' && pos + 4 <= s.length()) {
                sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                pos += 4;
            } else {
                throw error("bad escape");
            }
        }
        throw error("unterminated string");
    }

    private int skipSpace() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private boolean take(char c) {
        if (skipSpace() < s.length() && s.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!take(c)) {
            throw error("expected '" + c + "'");
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + pos);
    }

    static String write(Object v) {
        if (v == null || v instanceof Boolean || v instanceof Number) {
            return String.valueOf(v);
        }
        StringBuilder sb = new StringBuilder();
        String sep = "";
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep).append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                sep = ",";
            }
            return "{" + sb + "}";
        } else if (v instanceof List) {
            for (Object o : (List<?>) v) {
                sb.append(sep).append(write(o));
                sep = ",";
            }
            return "[" + sb + "]";
        }
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return "\"" + sb + "\"";
    }
}
