/*
 * Adapts kXML2's pull parser to PullParser by turning each parser event into a ParseEvent, holding
 * one event of lookahead. peek reads and caches the next event, and next returns the cached one
 * and clears it, so the following peek advances the parser.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The pull parser over a character stream (kXML2's parser). Events: 8 end of document, 16 end
 * tag, 64 start tag, 128 text, 256 whitespace; tags are XmlEndTag events. Comments and
 * processing instructions are skipped and entities resolved.
 */
public final class CharReader extends PullParser {
    private final KXmlParser parser = new KXmlParser();
    private ParseEvent current;

    public CharReader(Reader reader) throws XmlPullParserException {
        parser.setInput(reader);
    }

    public ParseEvent next() throws IOException {
        final ParseEvent evt = peek();
        current = null;
        return evt;
    }

    public ParseEvent peek() throws IOException {
        if (current == null) {
            try {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        // Start tags are XmlEndTag objects too, told apart from end tags only by
                        // type 64.
                        current = new XmlEndTag(64, null, parser.getNamespace(), parser.getName());
                        break;
                    case XmlPullParser.END_TAG:
                        current = new XmlEndTag(16, null, parser.getNamespace(), parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace-only text gets type 256, so callers can tell formatting from
                        // content.
                        current = new ParseEvent(parser.isWhitespace() ? 256 : 128, parser.getText());
                        break;
                    // Whatever else next() yields, in practice the end of the document, maps to
                    // type 8.
                    default:
                        current = new ParseEvent(8, null);
                }
            } catch (XmlPullParserException e) {
                // Parser errors become ParseException, an IOException, with the parser's line and
                // column.
                throw new ParseException(e.getMessage(), (String) null, parser.getLineNumber(), parser.getColumnNumber());
            }
            current.position = parser.getLineNumber();
        }
        return current;
    }
}
