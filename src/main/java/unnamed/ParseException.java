package unnamed;

import java.io.IOException;

/**
 * Malformed or unexpected XML, with the line and column where it was found.
 */
public final class ParseException extends IOException {
	public ParseException(String message, String source, int line, int column) {
		super(message + (source == null ? "" : " in " + source) + " @" + line + ":" + column);
	}
}
