/*
 * Draws a titled, scrollable list of entries. In the default layout each row shows an optional
 * icon, a title, a detail line (text or stars) and a subtitle; in layout 2 each row shows a title
 * over up to two wrapped detail lines. A constructor sets the title, then the bounds, which place
 * the list area below the title, then loads the entries. Loading works out how many rows fit and
 * adds a scroll bar when they overflow. Key handling moves selectedIndex and changes scrollOffset
 * one pixel at a time so the selection stays in view. A selected title too wide for its cell is
 * animated by a timer task that shifts two copies of the text and asks for repaints, and paint
 * draws those copies clipped to the title cell.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList extends Widget {

	/**
	 * Row metrics come from font heights. If font 7 were 14 px and font 5 were 12 px, labelGap is
	 * 15, detailGap 13, rowPadding 14, rowHeight 15+12+14+4 = 45 and the square icon 15+13+14-6 =
	 * 36 px.
	 */
	public static final int titleHeight = FontFactory.getFont(7).getHeight();
	public static final int labelGap = titleHeight + 1;
	/**
	 * Font for the list title; setBounds also uses it to reserve the title's height.
	 */
	public int fontIndex = 4;
	public static final int labelFontHeight = FontFactory.getFont(5).getHeight();
	public static final int detailGap = labelFontHeight + 1;
	public static final int rowFontHeight = FontFactory.getFont(5).getHeight();
	public static final int rowPadding = rowFontHeight + 2;
	private static int rowHeight = labelGap + labelFontHeight + rowPadding + 4;
	public static final int iconWidth = labelGap + detailGap + rowPadding - 6;
	public static final int iconHeight = iconWidth;

	private String title = null;
	private ItemEntry[] items;
	/**
	 * Pixels the rows are shifted up; ensureVisible changes it one pixel at a time.
	 */
	private int scrollOffset = 0;
	public int selectedIndex = 0;
	private boolean scrollable = false;
	/**
	 * Set by loadItems from this list's area.
	 */
	private int visibleCount = 3;
	/**
	 * Index of the top visible row, kept by key handling and passed to the scroll bar.
	 */
	private int firstVisible = 0;
	public Bounds listArea = null;
	/**
	 * When true, each entry's detail is parsed as an integer and drawn as stars instead of text.
	 */
	public boolean numeric;
	/**
	 * Layout 2 paints a title plus wrapped detail; any other value paints icon rows.
	 */
	public int layout = -1;
	private int scrollBarWidth = 3;
	private ScrollBar scrollBar;
	private String scrollText;
	private Bounds scrollArea;
	private Timer scrollTimer;
	private TimerTask scrollTask;
	private String scrollingText = null;
	/**
	 * Marquee state: the x of the scrolling title and of its copy drawn 10 px after it, the
	 * title's pixel width, and when the current pause began.
	 */
	private int leadingX = 0;
	private int trailingX = 0;
	private int textWidth = 0;
	private long lastTime;
	private boolean pausing = false;
	/**
	 * Pixels the marquee moves left on each timer tick.
	 */
	private int scrollStep = 6;

	public ItemList() {}

	public ItemList(String title, Vector data, Image[] images, Bounds bounds, boolean drawStars) {
		this.title = title;
		this.numeric = drawStars;
		setBounds(bounds);
		loadItems(data, images);
	}

	public ItemList(String title, Vector data, Bounds bounds, int layout) {
		this.title = title;
		setBounds(bounds);
		loadItems(data);
		this.layout = layout;
	}

	public final void paint(Graphics g) {

		// The clip is saved here because the marquee narrows it to the title cell, and it is
		// restored at the end so later painting is not clipped. The marquee is drawn last so it
		// lies over the row highlight.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		if (title != null && !title.trim().equals("")) {
			g.setColor(0x510e03);
			g.setFont(FontFactory.getFont(fontIndex));
			g.drawString(title, bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
		}

		switch (layout) {
			case 2:
                paintWrapped(g);
                break;
			default:
                paintRows(g);
		}

		// The scroll bar exists only when loadItems found more items than visibleCount.
		if (scrollable)
			scrollBar.paintScrollbar(g, visibleCount, items.length, firstVisible);

		if (scrollText != null) {
			g.clipRect(scrollArea.x,scrollArea.y,scrollArea.width,scrollArea.height);
			g.setColor(0xffffff);
			g.setFont(FontFactory.getFont(7));
			g.drawString(scrollingText, leadingX, scrollArea.y, Graphics.TOP | Graphics.LEFT);
			g.drawString(scrollingText, trailingX, scrollArea.y, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private void paintRows(Graphics g) {
		// Rows start at the list area's top minus scrollOffset, so rows scrolled above the area
		// are still drawn. The loop stops once a row's bottom passes the area's bottom.
		int y = listArea.y - scrollOffset;

		for (int i = 0; i < items.length; i++) {

			if (i == selectedIndex && isFocused()) {

				// Rows after the first get a highlight one pixel lower and one pixel shorter, so
				// the dotted separator above stays visible.
				if(i == 0) {
					g.setColor(0xcf0e3a);
					g.fillRoundRect(listArea.x, y, listArea.width, rowHeight, 5, 5);
				} else {
					g.setColor(0xcf0e3a);
					g.fillRoundRect(listArea.x, y + 1, listArea.width, rowHeight - 1, 5, 5);
				}
			}

			paintItem(g, i, listArea.x, y);
			y += rowHeight;

			g.setColor(0xffffff);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(listArea.x, y, listArea.width, y);
			g.setStrokeStyle(Graphics.SOLID);
			if (y > listArea.y + listArea.height)
				return;
		}
	}

	/**
	 * ix and iy are the row's top-left, and both are inset by one pixel. The icon is centred
	 * vertically: with rowHeight 45 and iconHeight 36 it sits 4 px below the inset top. Text
	 * starts iconWidth + 4 px right of the icon's x whether or not an image is set.
	 */
	private void paintItem(Graphics g, int index, int ix, int iy) {

		ItemEntry item = items[index];
		ix++;
		iy++;
		int iconY = iy + (rowHeight - iconHeight) / 2;

		if (item.image != null) {
			g.drawImage(item.image, ix, iconY, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFFFFFF);
			g.drawRect(ix - 1, iconY - 1, iconWidth + 1, iconHeight + 1);
		}

		ix = ix + iconWidth + 4;
		String title;
		// The available title width is bounds.width minus the text x, the scroll bar width and 2
		// px. An overlong title in a selected, focused row is handed to the marquee and not drawn
		// here; otherwise it is shortened with ellipsize.
		if (FontFactory.getFont(7).stringWidth(item.title) > (bounds.width - (ix + scrollBarWidth +2))) {
			g.setFont(FontFactory.getFont(7));
			if (index == selectedIndex && isFocused()) {
				g.setColor(0xffffff);
				startScroll(item.title, new Bounds(ix,iconY,bounds.width - (ix + scrollBarWidth +2),
						FontFactory.getFont(7).getHeight()));
			} else {
				title = ellipsize(item.title,bounds.width - (ix + scrollBarWidth +2),7);
				g.setColor(0x073329);
				g.drawString(title, ix, iconY, Graphics.TOP|Graphics.LEFT);
			}
		} else {
			g.setFont(FontFactory.getFont(7));
			g.setColor(index == selectedIndex ? 0xffffff : 0x073329);
			g.drawString(item.title, ix, iconY, Graphics.TOP|Graphics.LEFT);
		}

		int detailY = iconY + labelGap;

		String details;
		// In star mode the detail string must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		if (numeric){
			Integer detail = Integer.valueOf(item.detail);
			paintStars(detail.intValue(),ix,detailY,g);
		} else{
			details = ellipsize(item.detail, bounds.width - (ix + scrollBarWidth), 5);
			g.setFont(FontFactory.getFont(5));
			g.setColor(index == selectedIndex && isFocused() ? 0xffffff : 0xcf0e3a);
			g.drawString(details, ix, detailY, Graphics.TOP|Graphics.LEFT);
		}

		detailY += detailGap;
		String subtitle = ellipsize(item.subtitle,bounds.width - (ix + scrollBarWidth +2),5);
		g.setFont(FontFactory.getFont(5));
		g.setColor(index == selectedIndex && isFocused() ? 0xffffff : 0xcf0e3a);
		g.drawString(subtitle, ix, detailY, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Same row stepping and highlight as paintRows, with paintWrappedItem drawing each row.
	 */
	private void paintWrapped(Graphics g) {

		int y = listArea.y - scrollOffset;
		for (int i = 0; i < items.length; i++) {

			if (i == selectedIndex && isFocused()) {

				if(i == 0) {
					g.setColor(0xcf0e3a);
					g.fillRoundRect(listArea.x, y, listArea.width, rowHeight, 5, 5);
				} else {
					g.setColor(0xcf0e3a);
					g.fillRoundRect(listArea.x, y + 1, listArea.width, rowHeight - 1, 5, 5);
				}
			}
			paintWrappedItem(g,i,listArea.x,y);
			y += rowHeight;

			g.setColor(0xffffff);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(listArea.x, y, listArea.width, y);
			g.setStrokeStyle(Graphics.SOLID);
			if (y > listArea.y + listArea.height)
				return;
		}
	}

	/**
	 * Draws no icon: the title starts one pixel in and two pixels down, and the wrapped detail
	 * lines follow at labelGap and detailGap spacing.
	 */
	private void paintWrappedItem(Graphics g, int index, int ix, int iy){

		ItemEntry item = items[index];
		ix++;
		iy += 2;
		String title;


		if (FontFactory.getFont(7).stringWidth(item.title) > (bounds.width - (ix + scrollBarWidth +2))) {
			g.setFont(FontFactory.getFont(7));
			if (index == selectedIndex && isFocused()) {
				g.setColor(0xffffff);
				startScroll(item.title, new Bounds(ix,iy,bounds.width - (ix + scrollBarWidth +2),
						FontFactory.getFont(7).getHeight()));
			} else {
				title = ellipsize(item.title,bounds.width - (ix + scrollBarWidth +2),7);
				g.setColor(0x073329);
				g.drawString(title, ix, iy, Graphics.TOP|Graphics.LEFT);
			}
		} else {
			g.setFont(FontFactory.getFont(7));
			g.setColor(index == selectedIndex ? 0xffffff : 0x073329);
			g.drawString(item.title, ix, iy, Graphics.TOP|Graphics.LEFT);
		}

		iy = iy + labelGap;

		// detail text is wrapped; at most two lines are shown
		String []tokens = TextWrapper.wrapText(item.detail, Theme.getInstance(), 5, bounds.width - (ix + scrollBarWidth));
		g.setFont(FontFactory.getFont(5));
		g.setColor(index == selectedIndex && isFocused() ? 0xffffff : 0xcf0e3a);
		g.drawString(tokens[0],ix,iy,Graphics.TOP|Graphics.LEFT);

		iy += detailGap;
		// The second line is drawn when two or more lines come back; when more follow, its last
		// two characters are cut.
		if (tokens.length > 1) {
			g.drawString(tokens.length > 2 ? tokens[1].substring(0, tokens[1].length() - 2) : tokens[1],ix,iy,Graphics.TOP|Graphics.LEFT);
		}
	}

	// rating is out of 10: each star image stands for 2 points, an odd rating shows a half star
	private void paintStars(int rating, int x, int y, Graphics g){

		// Full stars advance x by one image-6 width, and an odd rating ends with a half-width step
		// so image 7 starts mid-slot. Traced for rating 7 with equal image widths w: image 6 is
		// drawn at x, x+w, x+2w and x+3w, then image 7 at x+3w and x+4w, filling five slots.
		int xAxis = x;
		int yAxis = y;
		int adjust = 0;

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		if (rating % 2 == 0) {
			int count = rating / 2;
			for (int a = 0; a < count; a++){
				g.drawImage(UiResources.getImage(6),
						xAxis + (a * UiResources.getImage(6).getWidth()), yAxis, 0);
			}
			xAxis = xAxis + (count * UiResources.getImage(6).getWidth());
			adjust = 0;
		} else {
			int count = (rating - 1) / 2;
			for (int a = 0; a < count; a++) {
				g.drawImage(UiResources.getImage(6),
						xAxis + (a * UiResources.getImage(6).getWidth()), yAxis, 0);
			}

			// The partial image is drawn only when y lies between 3 px above the widget's top and
			// its bottom.
			if(yAxis < (bounds.y + bounds.height) && yAxis > (bounds.y - 3)){
				g.drawImage(UiResources.getImage(6),
						xAxis + (count * UiResources.getImage(6).getWidth()), yAxis, 0);
				g.setClip(clipX,clipY,clipWidth,clipHeight);
			}

			xAxis = xAxis + (count * UiResources.getImage(6).getWidth());
			adjust = UiResources.getImage(6).getWidth() / 2;
		}

		xAxis = xAxis + adjust;

		// The points remaining out of 10 are filled with image 7.
		rating = 10 - rating;
		if (rating % 2 == 0) {
			int count = rating / 2;
			for (int a = 0; a < count; a++) {
				g.drawImage(UiResources.getImage(7),
						xAxis + (a * UiResources.getImage(7).getWidth()), yAxis, 0);
			}
		} else {
			if(yAxis < (bounds.y + bounds.height) && yAxis > (bounds.y - 3)){
				g.drawImage(UiResources.getImage(7),
						xAxis - (UiResources.getImage(7).getWidth() / 2), yAxis, 0);
				g.setClip(clipX,clipY,clipWidth,clipHeight);
			}

			xAxis = xAxis + (UiResources.getImage(7).getWidth() / 2);

			int count = rating / 2;
			for (int a = 0; a < count; a++) {
				g.drawImage(UiResources.getImage(7),
						xAxis + (a * UiResources.getImage(7).getWidth()), yAxis, 0);
			}
		}
	}

	/**
	 * Code -1 moves the selection up one row and -2 moves it down one; firstVisible changes only
	 * when the selection leaves the visible window. Each call stops the marquee first, so it
	 * restarts for the new selection on the next paint. Returns false when unfocused, at either
	 * end of the list, or for any other code.
	 */
	public final boolean handlePointer(int keyCode, int gameAction) {
		stopScroll();
		if (isFocused())
			switch (keyCode) {

				case -1:
					if (selectedIndex <= 0)
						return false;

					if (selectedIndex == firstVisible)
						firstVisible--;

					selectedIndex--;
					ensureVisible();
					return true;

				case -2:
					if (selectedIndex >= items.length - 1)
						return false;

					if ((selectedIndex - firstVisible) >= (visibleCount - 1))
						firstVisible++;

					selectedIndex++;
					ensureVisible();
					return true;
			}

		return false;
	}

	/**
	 * Losing focus stops the marquee so paint no longer draws it.
	 */
	public final void setFocused(boolean focused) {
		super.focused = focused;
		if (!focused)
			stopScroll();
	}

	public final void setItemImage(Image image, int index) { items[index].image = image; }

	/**
	 * Each Vector element must be a String array holding title, detail and subtitle, and images
	 * needs an entry for each element. visibleCount counts whole rows only: a 100 px area with 45
	 * px rows gives 2.
	 */
	private void loadItems(Vector data, Image[] images) {

		items = new ItemEntry[data.size()];

		for (int i = 0; i < items.length; i++) {
			String token[] = ((String[])data.elementAt(i));
			items[i] = new ItemEntry(this, token[0], token[1], token[2], images[i]);
		}

		visibleCount = listArea.height / rowHeight;
		// When everything fits, the widget shrinks to exactly the rows' height below the title.
		if (items.length <= visibleCount)
			setBounds(new Bounds(this.bounds.x, this.bounds.y, this.bounds.width, items.length * rowHeight + listArea.y - this.bounds.y));

		if (visibleCount < items.length) {
			scrollable = true;
			initScrollBar();
		}
	}

	/**
	 * Two-field variant for entries that have only a title and a detail.
	 */
	private void loadItems(Vector data) {

		items = new ItemEntry[data.size()];

		for (int i = 0; i < items.length; i++) {
			String token[] = ((String[])data.elementAt(i));
			items[i] = new ItemEntry(this, token[0], token[1]);
		}

		visibleCount = listArea.height / rowHeight;
		if (items.length <= visibleCount)
			setBounds(new Bounds(this.bounds.x, this.bounds.y, this.bounds.width, items.length * rowHeight + listArea.y - this.bounds.y));

		if (visibleCount < items.length) {
			scrollable = true;
			initScrollBar();
		}
	}

	/**
	 * rowY is the selected row's bottom on screen. Example: listArea.y 20, height 100, rowHeight
	 * 45, selectedIndex 2 and offset 0 give 155, so the first loop raises scrollOffset to 35,
	 * where the bottom meets 120. The second loop lowers the offset while the row's top is above
	 * the area.
	 */
	private void ensureVisible() {

		int scrollTarget = (selectedIndex + 1);
		int rowY = Math.abs((scrollTarget * rowHeight) + listArea.y - scrollOffset);

		while (rowY > (listArea.y + listArea.height)) {
			scrollOffset++;
			scrollTarget = (selectedIndex + 1);
			rowY = Math.abs((scrollTarget * rowHeight) + listArea.y - scrollOffset);
		}

		while ((rowY - rowHeight) < listArea.y) {
			scrollOffset--;
			scrollTarget = (selectedIndex + 1);
			rowY = Math.abs((scrollTarget * rowHeight) + listArea.y - scrollOffset);
		}
	}

	/**
	 * listArea is the bounds minus the title's height plus 2 px when a title is set, so title must
	 * be assigned before this is called, as the constructors do. An existing scroll bar is moved
	 * to the new right edge.
	 */
	public final void setBounds(Bounds bounds) {
		this.bounds = bounds;
		int titleHeight = 0;
		if (title != null && !title.trim().equals(""))
			titleHeight = FontFactory.getFont(fontIndex).getHeight()+2;
		this.listArea = new Bounds(this.bounds.x, this.bounds.y + titleHeight, this.bounds.width, this.bounds.height - titleHeight);

		if (scrollBar != null)
			scrollBar.bounds = new Bounds(listArea.x + listArea.width - scrollBarWidth -1, listArea.y, scrollBarWidth, listArea.height -2);
	}

	/**
	 * The scroll bar sits one pixel inside the list area's right edge and spans the area's height
	 * less one.
	 */
	private void initScrollBar() {
		if (scrollBar == null)
			scrollBar = new ScrollBar();

		Bounds scrollBarBounds = new Bounds(listArea.x + listArea.width - (scrollBarWidth + 1), listArea.y, scrollBarWidth, listArea.height - 1);
		scrollBar.bounds = scrollBarBounds;
	}

	/**
	 * Returns src unchanged when it is narrower than width. Otherwise it sums single-character
	 * widths until within 8 px of width and appends two dots. With width 50 and 6 px characters, x
	 * reaches 42 after 7 characters, so 7 are kept.
	 */
	private static String ellipsize(String src, int width, int font){
		if(FontFactory.getFont(font).stringWidth(src) < width)
			return src;

		int x = 0;
		int count = 0;
		while (x < width - 8 && count < src.length()){
			x += FontFactory.getFont(font).stringWidth(src.charAt(count) + "");
			count++;
		}

		return src.substring(0,count) + "..";
	}

	// marquee for a selected title too wide to fit; pauses 2 seconds after each wrap-around
	private void startScroll(String text, Bounds bounds){
		// The timer and task are created once per marquee, so later paints that call this while
		// the task exists change nothing. The first tick comes after one second, then every 150
		// ms.
		if(scrollTimer == null)
			scrollTimer = new Timer();

		if (scrollTask == null) {
			this.scrollText = text;
			this.scrollArea = bounds;
			scrollTask = new TimerTask() {
				public final void run() {
					try {
						if (!pausing) {
							leadingX -= scrollStep;
							// When the text's end is more than 10 px left of the cell, the text
							// resets to the cell's x and pauses. The copy trails 10 px after the
							// text so the wrap looks continuous.
							if (leadingX + textWidth < scrollArea.x - 10) {
								leadingX = scrollArea.x;
								pausing = true;
								lastTime = System.currentTimeMillis();
							}
							trailingX = leadingX + textWidth + 10;

							AppController.getInstance().repaintNow();

						} else {
							if (2000 < System.currentTimeMillis() - lastTime) {
								pausing = false;
							}
						}
					} catch (Exception ex) {}
				}
			};

			scrollingText = this.scrollText;
			leadingX = this.scrollArea.x;
			textWidth = FontFactory.getFont(7).stringWidth(this.scrollText);
			trailingX = leadingX + textWidth + 10;
			scrollTimer.schedule(scrollTask, 1000, 150);
		}
	}

	/**
	 * Both timer and task are dropped because a cancelled java.util.Timer cannot schedule again.
	 * Clearing scrollText stops paint from drawing the marquee.
	 */
	private void stopScroll() {
		if (scrollTask != null)
			scrollTask.cancel();
		scrollTask = null;
		if (scrollTimer != null)
			scrollTimer.cancel();
		scrollTimer = null;
		scrollText = null;
	}

	/**
	 * Stops the marquee; paint must not be called after this, since items and listArea become null.
	 */
	public final void release() {
            stopScroll();
            items = null;
            listArea = null;
            scrollBar = null;
            scrollTimer = null;
            scrollArea = null;
            scrollTask = null;
            scrollText = null;
            title = null;
            scrollingText = null;
    }
}
