package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The soft-key bar at the bottom of a screen, with an options popup behind the left key. Every
 * command reaches the owner as its label through onMenuItem. Slot 0 is the left soft key (-6), which
 * fire (-5) also triggers; slot 1 is the right soft key (-7). A null label leaves the key blank
 * and inert. While popup items are set, the left key and fire open the popup (a single item acts
 * at once), whose caption is menuHint. The widget is focused while the popup is open.
 */
public final class MessageBox extends Widget {
	private BaseScreen owner;
	private String leftLabel;
	/**
	 * The right soft key's label (slot 1).
	 */
	public String rightLabel;
	private String centerLabel;
	/**
	 * Caption of the left key while popup items are set.
	 */
	public String menuHint;
	private Vector menuItems;
	private int selectedIndex;
	private int firstVisible;
	/**
	 * -1 means no entry is expandable.
	 */
	private int expandIndex = -1;
	/**
	 * -1 means no entry has sub-items.
	 */
	private int subItemsIndex = -1;
	private String[] subItems;
	private boolean subOpen;
	private int subIndex;

	public MessageBox(BaseScreen owner) {
		this.owner = owner;
	}

	/**
	 * Sets the label of one slot, replacing the previous one: 0 left key, 1 right key, 2 a caption
	 * in the middle of the bar that is no command.
	 */
	public final void addMenuItem(String label, int slot) throws Exception {
		// Any slot other than 0 or 1, not just 2, sets the middle caption.
		if (slot == 0)
			leftLabel = label;
		else if (slot == 1)
			rightLabel = label;
		else
			centerLabel = label;
	}

	/**
	 * The screen may keep changing the same Vector afterwards; a sub-menu set before is dropped.
	 */
	public final void setMenuItems(Vector items) {
		// The reference is kept, not a copy, so later changes by the screen show in the popup.
		menuItems = items;
		expandIndex = -1;
		subItemsIndex = -1;
		subItems = null;
		// Closing keeps an open popup or sub-menu from pointing into the replaced list.
		close();
	}

	public final void clearItems() {
		menuItems = null;
		expandIndex = -1;
		subItemsIndex = -1;
		subItems = null;
		close();
	}

	public final void setExpandable(int index, boolean expandable) {
		expandIndex = expandable ? index : -1;
	}

	public final void setSubItems(int index, String[] items) {
		subItemsIndex = index;
		subItems = items;
	}

	private int itemCount() {
		return menuItems == null ? 0 : menuItems.size();
	}

	private boolean hasSubMenu(int index) {
		// A sub-menu opens only when the same index was marked expandable and given a non-empty
		// item array.
		return index == expandIndex && index == subItemsIndex && subItems != null && subItems.length > 0;
	}

	private void close() {
		// The selection goes back to the top, so the next open starts at row 0.
		focused = false;
		subOpen = false;
		selectedIndex = 0;
		firstVisible = 0;
		subIndex = 0;
	}

	private void choose(String label) {
		// State is closed before the owner runs, so whatever its handler sets up is not undone
		// afterwards.
		close();
		if (label != null)
			owner.onMenuItem(label);
	}

	private void pressLeft() {
		int count = itemCount();
		// A single item acts at once, without a popup.
		if (count == 1)
			choose((String) menuItems.elementAt(0));
		else if (count > 1) {
			// close resets the selection before the popup opens.
			close();
			focused = true;
		} else
			choose(leftLabel);
	}

	private void move(int step) {
		if (subOpen) {
			// Adding the length keeps the index non-negative when stepping back. For example, (0 -
			// 1 + 3) % 3 = 2 wraps to the last entry.
			subIndex = (subIndex + step + subItems.length) % subItems.length;
		} else {
			int count = itemCount();
			if (count > 0)
				selectedIndex = (selectedIndex + step + count) % count;
		}
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		if (!focused) {
			switch (keyCode) {
			case -6:
			case -5:
				pressLeft();
				return true;
			case -7:
				choose(rightLabel);
				return true;
			default:
				return false;
			}
		}
		// The screen may shrink the list while the popup is open. A selection past the end closes
		// the popup and swallows the key.
		if (selectedIndex >= itemCount()) {
			close();
			return true;
		}
		switch (keyCode) {
		case -1:
			move(-1);
			break;
		case -2:
			move(1);
			break;
		// -4 opens the sub-menu of the selected entry; -3 closes it.
		case -4:
			if (!subOpen && hasSubMenu(selectedIndex)) {
				subOpen = true;
				subIndex = 0;
			}
			break;
		case -3:
			subOpen = false;
			break;
		case -5:
		case -6:
			if (subOpen)
				choose(subItems[subIndex]);
			else if (hasSubMenu(selectedIndex)) {
				subOpen = true;
				subIndex = 0;
			} else
				choose((String) menuItems.elementAt(selectedIndex));
			break;
		case -7:
			// The right key steps back one level: the sub-menu first, then the popup.
			if (subOpen)
				subOpen = false;
			else
				close();
			break;
		}
		// While the popup is open, every key is consumed, so none reaches the screen behind.
		return true;
	}

	/**
	 * A held up or down key keeps moving through the open popup.
	 */
	public final boolean handleKeyHold(int keyCode, int gameAction) {
		// Checks the selection against the list again, since the list may have shrunk.
		if (focused && (keyCode == -1 || keyCode == -2) && selectedIndex < itemCount()) {
			move(keyCode == -1 ? -1 : 1);
			return true;
		}
		return false;
	}

	public final boolean handlePointer(int keyCode, int gameAction) {
		return handleKey(keyCode, gameAction);
	}

	public final void paint(Graphics g) {
		int screenHeight = AppController.getInstance().page.getHeight();
		int barTop = screenHeight - Layout.softKeyBarHeight;
		// The clip is widened to the whole screen, so the bar and popup draw whatever clip the
		// screen left.
		g.setClip(0, 0, Layout.screenWidth, screenHeight);
		g.setColor(0x510E03);
		g.fillRect(0, barTop, Layout.screenWidth, Layout.softKeyBarHeight);
		Image ornament = UiResources.getImage(17);
		if (ornament != null)
			g.drawImage(ornament, Layout.screenWidth / 2, barTop, Graphics.HCENTER | Graphics.VCENTER);
		g.setFont(FontFactory.getFont(8));
		g.setColor(0xFFFFFF);
		int textY = barTop + (Layout.softKeyBarHeight - Layout.titleFontHeight) / 2;
		String left = leftLabel;
		// With one item, the left key shows that item. With several, it shows menuHint, or string
		// 38 when there is none.
		if (itemCount() == 1)
			left = (String) menuItems.elementAt(0);
		else if (itemCount() > 1)
			left = menuHint != null ? menuHint : UiResources.getString(38);
		if (left != null)
			g.drawString(left, 3, textY, Graphics.TOP | Graphics.LEFT);
		if (rightLabel != null)
			g.drawString(rightLabel, Layout.screenWidth - 3, textY, Graphics.TOP | Graphics.RIGHT);
		if (centerLabel != null)
			g.drawString(centerLabel, Layout.screenWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
		if (focused && selectedIndex < itemCount())
			paintPopup(g, barTop);
	}

	/**
	 * The popup stands on the bar at the left edge and shows as many rows as fit above it; the
	 * open sub-menu stands beside it, level with its entry.
	 */
	private void paintPopup(Graphics g, int barTop) {
		int rowHeight = Layout.titleFontHeight + 4;
		int count = itemCount();
		// At least one row, even when no row fits. For example, barTop 200 and rowHeight 20 give
		// 198 / 20 = 9 rows, so 12 items show 9 at a time.
		int rows = Math.min(count, Math.max(1, (barTop - 2) / rowHeight));
		// The window scrolls just enough to keep the selection visible.
		if (selectedIndex < firstVisible)
			firstVisible = selectedIndex;
		else if (selectedIndex >= firstVisible + rows)
			firstVisible = selectedIndex - rows + 1;
		String[] visible = new String[rows];
		for (int i = 0; i < rows; i++)
			visible[i] = (String) menuItems.elementAt(firstVisible + i);
		// The marker row is relative to the window. -1 hides the '>' while the sub-menu is open,
		// and an expandIndex of -1 matches no row.
		int width = paintList(g, visible, selectedIndex - firstVisible, 0, barTop - rows * rowHeight, rowHeight, subOpen ? -1 : expandIndex - firstVisible);
		if (subOpen) {
			// The sub-menu starts level with the selected row. It moves up if it would cross the
			// bar, but never above y = 0.
			int y = barTop - rows * rowHeight + (selectedIndex - firstVisible) * rowHeight;
			if (y + subItems.length * rowHeight > barTop)
				y = Math.max(0, barTop - subItems.length * rowHeight);
			// The sub-menu overlaps the popup, starting at its width minus 6, but at most a third
			// of the screen in.
			paintList(g, subItems, subIndex, Math.min(width - 6, Layout.screenWidth / 3), y, rowHeight, -1);
		}
	}

	private int paintList(Graphics g, String[] labels, int selected, int x, int y, int rowHeight, int expandRow) {
		int width = 0;
		for (int i = 0; i < labels.length; i++)
			width = Math.max(width, FontFactory.getFont(8).stringWidth(labels[i]));
		// Width is the widest label plus 16, cut at the right screen edge.
		width = Math.min(width + 16, Layout.screenWidth - x);
		for (int i = 0; i < labels.length; i++) {
			int rowY = y + i * rowHeight;
			g.setColor(i == selected ? 0xCF0E3A : 0xFCFFFD);
			g.fillRect(x, rowY, width, rowHeight);
			g.setColor(i == selected ? 0xFCFFFD : 0x002B48);
			g.drawString(labels[i], x + 4, rowY + 2, Graphics.TOP | Graphics.LEFT);
			if (i == expandRow)
				g.drawString(">", x + width - 4, rowY + 2, Graphics.TOP | Graphics.RIGHT);
		}
		g.setColor(0x000000);
		g.drawRect(x, y, width - 1, labels.length * rowHeight - 1);
		return width;
	}

	public final void release() {
		// Drops the references to the owner and item lists.
		owner = null;
		menuItems = null;
		subItems = null;
	}
}
