/*
 * Hands out MIDP fonts by a single integer index, so callers can name a font with one number.
 * Indexes 0 to 35 cover three faces times four styles times three sizes, with face changing
 * slowest and size fastest: index = face * 12 + style * 3 + size. Faces run monospace,
 * proportional, system; styles run italic, plain, bold, underlined; sizes run large, medium,
 * small. For example, 31 = 2 * 12 + 2 * 3 + 1 gives system, bold, medium. Any other index gives
 * null.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Abstract class with only a static method, used without instances.
 */
public abstract class FontFactory {
    // Maps a style index (0-35) to a face/style/size combination; other indexes give null.
    public static Font getFont(int index) {
        // Stays null and is returned only by the default branch.
        Font font = null;
        Font result;
        // Font.getFont may return the nearest font the device has, so two indexes can yield fonts
        // that look the same on a given handset.
        switch (index) {
            // Indexes 0 to 11 use the monospace face.
            case 0:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE);
                return result;
            case 1:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
                return result;
            case 2:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
                return result;
            // Plain style for monospace starts at 3 = 0 * 12 + 1 * 3.
            case 3:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                return result;
            case 4:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                return result;
            case 5:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                return result;
            // Bold monospace starts at 6 = 0 * 12 + 2 * 3.
            case 6:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
                return result;
            case 7:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                return result;
            case 8:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
                return result;
            // Underlined monospace starts at 9 = 0 * 12 + 3 * 3.
            case 9:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
                return result;
            case 10:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
                return result;
            case 11:
                result = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
                return result;
            // Indexes 12 to 23 use the proportional face, in the same style and size order.
            case 12:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);
                return result;
            case 13:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
                return result;
            case 14:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
                return result;
            case 15:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                return result;
            case 16:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                return result;
            case 17:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                return result;
            // Bold proportional, for example 19 = 12 + 2 * 3 + 1, which is medium.
            case 18:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                return result;
            case 19:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                return result;
            case 20:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                return result;
            case 21:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
                return result;
            case 22:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
                return result;
            case 23:
                result = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
                return result;
            // Indexes 24 to 35 use the system face.
            case 24:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
                return result;
            case 25:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
                return result;
            case 26:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
                return result;
            case 27:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                return result;
            case 28:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                return result;
            case 29:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                return result;
            case 30:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                return result;
            case 31:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                return result;
            case 32:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                return result;
            // Underlined system fonts end the table at 35, small size.
            case 33:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
                return result;
            case 34:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
                return result;
            case 35:
                result = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
                return result;
            // Out-of-range indexes such as -1 or 36 return null, so callers must check before
            // setting the font on a Graphics.
            default:
                return font;
        }
    }
}
