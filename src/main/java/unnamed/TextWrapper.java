/*
 * Breaks text into lines that fit a pixel width. wrapText splits at newline characters, then wraps
 * each piece word by word, measuring with the font FontFactory.getFont returns for fontId. A word
 * too wide for a whole line is cut into pieces that each fit.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {
	
	private TextWrapper(){}
	
	/**
	 * An empty line between two newlines becomes the placeholder "`", and the text after the last
	 * newline is always added. Example: "a\n\nb" gives a, ` and b. Text with no newline is
	 * returned as a one-element array.
	 */
	private static String[] splitLines(String text) {
		final Vector vTempStrings = new Vector();
		int iIndex = 0;
		int lineEnd = 0, iNumLines = 0;

		do {
			lineEnd = text.indexOf('\n', iIndex);
			if (lineEnd > -1) {
				if (iIndex != lineEnd) {
					vTempStrings.addElement(text.substring(iIndex, lineEnd));
				} else {
					vTempStrings.addElement("`");
				}
				iIndex = lineEnd + 1;
				iNumLines++;
			}
		} while (lineEnd > -1);

		String[] sLines;
		if (iNumLines > 0) {
			vTempStrings.addElement(text.substring(iIndex));
			sLines = new String[vTempStrings.size()];
			vTempStrings.copyInto(sLines);
		} else {
			sLines = new String[1];
			sLines[0] = text;
		}

		return sLines;
	}

	/**
	 * A paragraph for which wrapParagraph returns null adds no lines.
	 */
	private static String[] wrapLines(String[] lines, FontFactory ff, int fontId, int width) {
		String sTemp[];
		final Vector vLines = new Vector(lines.length);
	
		for (int i = 0; i < lines.length; i++) {
			if ((sTemp = wrapParagraph(lines[i],fontId, width)) != null) {
				for (int j = 0; j < sTemp.length;j++) {
					vLines.addElement(sTemp[j]);
				}
			}
		}

		String[] sLines = new String[vLines.size()];
		vLines.copyInto(sLines);
		return sLines;
	}

	public static String[] wrapText(String text, FontFactory ff, int fontId, int width) {
		String[] lines = splitLines(text);
		lines = wrapLines(lines, ff, fontId, width);
		return lines;
	}
	/**
	 * sb builds the current line and sPrevString keeps the longest version of it that fit. When
	 * adding a word overflows, that version is emitted and the same word is retried on an empty
	 * line. Returns null when no lines were produced.
	 */
	private static String[] wrapParagraph(String text, int fontId, int pixWidth) {
		String sPrevString = null;
		final WordTokenizer st = new WordTokenizer(text);
		String s = st.nextToken();
		final Vector vTempLines = new Vector();
		String sPrevTemp = null;
		final StringBuffer sb = new StringBuffer();

		while (s != null) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(s);

			sPrevTemp = sb.toString();

			int pixelLen = FontFactory.getFont(fontId).stringWidth(sPrevTemp);

			if (pixelLen <= pixWidth) {
				sPrevString = sPrevTemp;
				s = st.nextToken();
			} else {
				if (sPrevString != null && sPrevString.length() > 0) {
					vTempLines.addElement(sPrevString.trim());
					sPrevString = null;

					sb.delete(0, sb.length());
				} else {
					//a single string is already longer than the pixWidth
					boolean done = false;
					String substring = s;
					int pos = s.length();

					while (done == false && pos > 1) {
						// Shortens one character at a time. If even one character does not fit,
						// pos stops at 1 and that character takes a line alone.
						pos -= 1;
						substring = s.substring(0, pos);

						if (FontFactory.getFont(fontId).stringWidth(substring) <= pixWidth) {
							done = true;
						}
					}

					vTempLines.addElement(substring);

					sb.delete(0, sb.length());
					// The rest of the word is retried on a fresh line, so a long word is spread
					// over as many lines as it needs.
					s = s.substring(pos);
				}
			}
		}

		// The loop ends only right after a word fits, so sPrevTemp then holds the final line.
		if (sPrevTemp != null && sPrevTemp.length() > 0) {
			vTempLines.addElement(sPrevTemp);
		}

		String[] lines = null;

		if (vTempLines.size() > 0) {
			lines = new String[vTempLines.size()];
			vTempLines.copyInto(lines);
		}
		return lines;
		
	}	
}
