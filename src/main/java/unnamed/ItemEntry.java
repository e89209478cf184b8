/*
 * Holds the text and optional icon for one row of an ItemList, as public fields that the list
 * reads and sets.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemEntry {

	public String title;
	public String detail;
	public String subtitle;
	public Image image;

	public ItemEntry(ItemList itemList, String title, String detail, String subtitle, Image image) {
		this.title = title;
		this.detail = detail;
		this.subtitle = subtitle;
		this.image = image;
	}

	/**
	 * Leaves subtitle and image null.
	 */
	public ItemEntry(ItemList itemList, String title, String detail) {
		this.title = title;
		this.detail = detail;
	}
}
