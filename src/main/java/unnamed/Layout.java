/*
 * Fixes screen sizes and font-based row heights once, when the class is first loaded. The values
 * come from the AppController page, FontFactory fonts and image 8. That page must therefore exist
 * before any Layout field is read. Each row height is a font height plus a few pixels of padding.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Layout {
	public static final int screenWidth = AppController.getInstance().page.getWidth();
	public static final int screenHeight = AppController.getInstance().page.getHeight();

	/**
	 * Screen width less 18; for example, 240 gives 222.
	 */
	public static final int contentWidth = screenWidth - 6 - 12;

	/**
	 * Integer steps taken in order: at width 240, 240/10=24, then 24*7=168, then 168/16=10.
	 */
	public static final int gutterWidth = (screenWidth / 10) * 7 / 16;

	public static final int leftPaneWidth = (screenWidth / 10) * 7;
	
	public static final int softKeyBarHeight;
	public static final int labelRowHeight;
	public static final int iconRowHeight;
	public static final int listItemHeight;
	public static final int dialogHeight;
	public static final int halfScreenHeight;

	public static final int canvasWidth;

	public static final int tipRowHeight;
	public static final int smallRowHeight;

	public static final int titleFontHeight;
	public static final int labelFontHeight;
	public static final int baseFontHeight;
	public static final int iconFontHeight;
	public static final int smallFontHeight;
	public static final int valueFontHeight;
	public static final int buttonFontHeight;
	public static final int tipFontHeight;
	public static final int captionFontHeight;
	public static final int mediumFontHeight;
	public static final int messageFontHeight;
	public static final int progressBarHeight;
	
	public static Font defaultFont;
	
	public Layout() {}
	
	static {
		FontFactory.getFont(19).getHeight();
		titleFontHeight = FontFactory.getFont(8).getHeight();
		// Assigned after titleFontHeight because it is derived from it.
		softKeyBarHeight = titleFontHeight + 4;
		iconFontHeight = FontFactory.getFont(4).getHeight();
		iconRowHeight = iconFontHeight + 4;
		listItemHeight = FontFactory.getFont(8).getHeight();
		baseFontHeight = FontFactory.getFont(5).getHeight();
		valueFontHeight = FontFactory.getFont(8).getHeight();
		buttonFontHeight = FontFactory.getFont(8).getHeight();
		captionFontHeight = FontFactory.getFont(8).getHeight();
		labelFontHeight = FontFactory.getFont(8).getHeight();
		labelRowHeight = labelFontHeight + 4;
		tipFontHeight = FontFactory.getFont(5).getHeight();
		tipRowHeight = tipFontHeight + 2;
		smallFontHeight = FontFactory.getFont(4).getHeight();
		smallRowHeight = smallFontHeight + 4;
		mediumFontHeight = FontFactory.getFont(8).getHeight();
		progressBarHeight = UiResources.getImage(8).getHeight();
		messageFontHeight = FontFactory.getFont(8).getHeight();
		// Two message lines plus the progress bar plus 14. For example, a font of 16 and a bar of
		// 10 give 32+10+14=56.
		dialogHeight = ((messageFontHeight * 2 + progressBarHeight )+ 14);
		halfScreenHeight = screenHeight / 2;
		canvasWidth = screenWidth;
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
}
