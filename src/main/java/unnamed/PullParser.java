/*
 * Abstract pull parser whose subclasses supply next and peek; the final helpers here peek at the
 * pending event and consume it only when it fits.
 */
package unnamed;

import java.io.IOException;

public abstract class PullParser {
    public boolean ignoreWhitespace = true;

    public abstract ParseEvent next() throws IOException;

    public abstract ParseEvent peek() throws IOException;

    /**
     * Appends the text of type 128 and 256 events, skips other types, and throws on 2, 8 or 64; it
     * returns at a type 16 event, which stays pending for the caller.
     */
    public final String readText() throws IOException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            final ParseEvent evt = peek();
            switch (evt.type) {
                case 2:
                case 8:
                case 64:
                    throw new RuntimeException("Illegal event: " + evt);
                case 16:
                    return sb.toString();
                case 128:
                case 256:
                    next();
                    sb.append(evt.text);
                    break;
                default:
                    next();
            }
        }
    }

    public final ParseEvent expect(int type, String name, String namespace)
            throws IOException {
        if (matches(type, name, namespace)) {
            return next();
        }
        // On a mismatch nothing is consumed; the error message and position are both taken from
        // the still-pending event.
        throw new ParseException("unexpected: " + peek(), (String) null, peek().position, -1);
    }

    public final boolean matches(int type, String name, String namespace)
            throws IOException {
        final ParseEvent evt = peek();
        return evt.type == type
                && (name == null || name.equals(evt.getName()))
                && (namespace == null || namespace.equals(evt.getNamespace()));
    }

    /**
     * Consumes events of types 1, 2, 32 and 256 until some other type is next, which is left
     * unconsumed.
     */
    public final void skipIgnorable() throws IOException {

        loop:
        while (true) {
            switch (peek().type) {
                case 1:
                case 2:
                case 32:
                case 256:
                    next();
                    break;
                default:
                    break loop;
            }
        }
    }
}
