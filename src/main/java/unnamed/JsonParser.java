/*
 * Builds objects from an XML-RPC response by recursive descent over a PullParser. parse steps past
 * the envelope (methodResponse, then fault or params and param) and hands the single value to
 * parseValue, which recurses for struct members and array elements. Each level consumes its own
 * closing tags; the closing param, params and methodResponse tags are left unread.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Reads an XML-RPC methodResponse, or a bare value, into objects: array to Vector, struct to
 * Hashtable, int and i4 to Integer, boolean to Boolean, dateTime.iso8601 to Date (UTC), string,
 * untyped and any other type to String. A fault gives its struct, with faultCode and faultString.
 */
public final class JsonParser {
    private final PullParser reader;

    public JsonParser(CharReader reader) {
        this.reader = reader;
    }

    public Object parse() throws IOException {
        reader.skipIgnorable();
        if (!reader.matches(64, "methodResponse", null)) {
            return parseValue();
        }
        reader.next();
        reader.skipIgnorable();
        // The fault's struct is returned like any result; nothing here throws for it.
        if (reader.matches(64, "fault", null)) {
            reader.next();
            return parseValue();
        }
        reader.expect(64, "params", null);
        reader.skipIgnorable();
        reader.expect(64, "param", null);
        return parseValue();
    }

    private Object parseValue() throws IOException {
        reader.skipIgnorable();
        reader.expect(64, "value", null);
        // Text right inside value is gathered first: if value closes next, it is an untyped
        // string, so <value>abc</value> gives "abc"; otherwise that text is dropped.
        final StringBuffer untyped = new StringBuffer();
        while (reader.peek().type == 128 || reader.peek().type == 256) {
            untyped.append(reader.next().text);
        }
        if (reader.matches(16, "value", null)) {
            reader.next();
            return untyped.toString();
        }
        // Any start tag is accepted; its name picks the conversion and must match the closing tag
        // expected below.
        final String type = reader.expect(64, null, null).getName();
        Object result;
        if (type.equals("struct")) {
            final Hashtable struct = new Hashtable();
            reader.skipIgnorable();
            // A repeated member name overwrites the earlier value in the Hashtable.
            while (reader.matches(64, "member", null)) {
                reader.next();
                reader.skipIgnorable();
                reader.expect(64, "name", null);
                final String name = reader.readText();
                reader.expect(16, "name", null);
                struct.put(name, parseValue());
                reader.skipIgnorable();
                reader.expect(16, "member", null);
                reader.skipIgnorable();
            }
            result = struct;
        } else if (type.equals("array")) {
            final Vector array = new Vector();
            reader.skipIgnorable();
            reader.expect(64, "data", null);
            reader.skipIgnorable();
            while (reader.matches(64, "value", null)) {
                array.addElement(parseValue());
                reader.skipIgnorable();
            }
            reader.expect(16, "data", null);
            reader.skipIgnorable();
            result = array;
        } else {
            final String text = reader.readText();
            // Both are trimmed first; boolean is true only for "1", so "true" gives FALSE.
            if (type.equals("int") || type.equals("i4")) {
                result = new Integer(Integer.parseInt(text.trim()));
            } else if (type.equals("boolean")) {
                result = text.trim().equals("1") ? Boolean.TRUE : Boolean.FALSE;
            } else if (type.equals("dateTime.iso8601")) {
                result = parseDate(text);
            } else {
                result = text;
            }
        }
        reader.expect(16, type, null);
        reader.skipIgnorable();
        reader.expect(16, "value", null);
        return result;
    }

    /**
     * Reads the first 14 digits as yyyyMMddHHmmss in UTC, so both 19980717T14:08:55 and
     * 1998-07-17T14:08:55Z are read.
     */
    private static Date parseDate(String text) {
        // Non-digits are dropped: "1998-07-17T14:08:55Z" yields "19980717140855". Fewer than 14
        // digits makes substring throw; digits past 14, such as an offset, are ignored.
        final StringBuffer digits = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        final String d = digits.toString();
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, Integer.parseInt(d.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(d.substring(4, 6)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d.substring(6, 8)));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.substring(8, 10)));
        cal.set(Calendar.MINUTE, Integer.parseInt(d.substring(10, 12)));
        cal.set(Calendar.SECOND, Integer.parseInt(d.substring(12, 14)));
        // The Calendar starts from the current time, so milliseconds must be cleared.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
