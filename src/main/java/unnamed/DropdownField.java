/*
 * Dropdown widget showing an optional message line, a box with the current selection and an arrow,
 * and a popup ChoiceList of the items. layout derives the box and list geometry from Layout
 * constants and the page height, then rebuilds the list. paint draws the box, then the list while
 * popupOpen is set, then selectedText. handlePointer toggles popupOpen and copies the list's
 * highlighted item into selectedText, which getSelectedIndex maps back to an index. After release
 * the widget holds nulls and must not be painted or used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DropdownField extends Widget {
    private Bounds listBounds, boxBounds;
    private String[] items;
    private FontFactory fonts = null;
    public String selectedText = null;
    private ChoiceList popupList = null;
    /**
     * popupOpen = true when the dropdown is open
     */
    private boolean popupOpen = false;
    private String message = null;
    private int messageType = 0;
    /**
     * Measured once, at class load, from font 4; the arrow area adds 2px of padding, which paint
     * splits evenly around the glyph.
     */
    public static final int arrowWidth = FontFactory.getFont(4).charWidth('v');
    public static final int arrowAreaWidth = arrowWidth + 2;

    /**
     * items must hold at least one entry, because layout reads items[0]; layout also reads the
     * current page height, so AppController's page must exist before construction.
     */
    public DropdownField(String[] items, Bounds bounds, FontFactory fonts) {
        this.items = items;
        this.bounds = bounds;
        this.fonts = fonts;
        layout();
    }

    private void layout() {
        // The given width and height are always replaced: the height covers the message row, the
        // box row and a 2px gap.
        this.bounds.width = Layout.contentWidth;
        this.bounds.height = Layout.mediumFontHeight + Layout.smallRowHeight + 2;
        this.boxBounds = new Bounds(6, this.bounds.y + Layout.mediumFontHeight + 2,
                Layout.contentWidth, Layout.smallRowHeight);
        // Every layout call, including the one from setBounds, resets the shown text to the first
        // item.
        this.selectedText = items[0];
        int listHeight = 0;
        int listY = 0;
        // The list shows at most three rows; with five items and a 12px small font it is 36px
        // high.
        if (items.length < 3) {
            listHeight = Layout.smallFontHeight * items.length;
        } else {
            listHeight = Layout.smallFontHeight * 3;
        }
        // Open the list above the box when it would run past the bottom of the screen
        if (((listY = this.boxBounds.y + this.boxBounds.height + 2 + listHeight)) > (AppController
                .getInstance().page.getHeight() - Layout.softKeyBarHeight))
            listY = this.boxBounds.y - listHeight;
        else
            listY = this.boxBounds.y + this.boxBounds.height + 2;
        // The list sits 1px right of the box edge and is 3px narrower, so the frame paint draws
        // around it, from x-1 to x+width+1, ends inside the box width.
        this.listBounds = new Bounds(this.boxBounds.x + 1, listY, boxBounds.width - 3, listHeight);
        // A fresh ChoiceList is built on each layout, so any previously highlighted index is
        // dropped.
        this.popupList = new ChoiceList();
        this.popupList.setBounds(this.listBounds);
        this.popupList.normalFont = 4;
        this.popupList.selectedFont = 4;
        this.popupList.style = 103;
        this.popupList.fonts = this.fonts;
        this.popupList.setItems(items);
        this.popupList.selectedColor = 0xFCFFFD;
        this.popupList.color = 0x002B48;
    }

    public final void paint(Graphics g) {
        // Only message type 1 is drawn; other types are stored but not shown here.
        if (this.message != null) {
            if (this.messageType == 1) {
                g.setClip(6, this.bounds.y, bounds.width, this.bounds.height);
                g.setColor(0x510E03);
                g.setFont(FontFactory.getFont(8));
                g.drawString(message, 6, this.bounds.y, Graphics.TOP
                        | Graphics.LEFT);
            }
        }

        g.setFont(FontFactory.getFont(4));
        // Dropdown box
        g.setColor(0xFFFFFF);
        g.setClip(this.boxBounds.x, this.boxBounds.y, this.boxBounds.width,
                this.boxBounds.height);
        g.fillRect(this.boxBounds.x, this.boxBounds.y, this.boxBounds.width,
                this.boxBounds.height);
        // The inner strip is vertically centred on a small-font row and stops 5px short of the
        // arrow area; its colour follows focus.
        g.setColor(isFocused() ? 0xCF0E3A : 0xFFFFFF);
        g.setClip(this.boxBounds.x + 2, this.boxBounds.y
                + ((this.boxBounds.height - Layout.smallFontHeight) / 2), this.boxBounds.width
                - arrowAreaWidth - 5, Layout.smallFontHeight);
        g.fillRect(this.boxBounds.x + 2, this.boxBounds.y
                + ((this.boxBounds.height - Layout.smallFontHeight) / 2), this.boxBounds.width
                - arrowAreaWidth - 5, Layout.smallFontHeight);
        g.setClip(this.boxBounds.x, this.boxBounds.y, this.boxBounds.width, this.boxBounds.height);
        g.setColor(0x000000);
        g.drawRect(this.boxBounds.x, this.boxBounds.y, this.boxBounds.width - 1,
                this.boxBounds.height - 1);

        g.setColor(0x000000);
        g.fillRect(this.boxBounds.x + this.boxBounds.width - arrowAreaWidth - 2, this.boxBounds.y
                + ((this.boxBounds.height - Layout.smallFontHeight) / 2), arrowAreaWidth,
                Layout.smallFontHeight);
        g.setColor(0xFFFFFF);
        // The glyph is centred in the arrow area: with arrowWidth 6 the area is 8px wide and the
        // glyph sits 1px in from its left edge.
        g.drawString("v", this.boxBounds.x - 2 + this.boxBounds.width - arrowAreaWidth
                + (arrowAreaWidth - arrowWidth) / 2, this.boxBounds.y
                + ((this.boxBounds.height - Layout.smallFontHeight) / 2), 0);

        if (this.popupOpen) {
            g.setColor(0xFCFFFD);
            // The clip is one pixel wider than the fill, so the frame's right edge, drawn at x-1
            // plus width+2, is not cut off.
            g.setClip(this.listBounds.x - 1, this.listBounds.y - 2, this.listBounds.width + 3,
                    this.listBounds.height + 3);
            g.fillRect(this.listBounds.x - 1, this.listBounds.y - 2, this.listBounds.width + 2,
                    this.listBounds.height + 3);
            this.popupList.paint(g);
            // These are set after the list has painted, so they take effect from the next paint.
            this.popupList.showBackground = true;
            this.popupList.backgroundColor = 0xFF5402;
            g.setColor(0x000000);
            g.drawRect(this.listBounds.x - 1, this.listBounds.y - 2, this.listBounds.width + 2,
                    this.listBounds.height + 2);
        }

        g.setColor(isFocused() ? 0xFCFFFD : 0x002B48);
        g.setClip(this.boxBounds.x + 2, this.boxBounds.y
                + ((this.boxBounds.height - Layout.smallFontHeight) / 2), this.boxBounds.width
                - arrowAreaWidth - 5, Layout.smallFontHeight);
        g.drawString(this.selectedText, this.boxBounds.x + 3, this.boxBounds.y
                + ((this.boxBounds.height - Layout.smallFontHeight) / 2), Graphics.TOP
                | Graphics.LEFT);
        // Reset the clip to the whole screen
        g.setClip(0, 0, Layout.screenWidth, AppController.getInstance().page.getHeight());
    }

    /**
     * The index of selectedText, so a value a screen restores by writing selectedText, or a
     * choice closed without confirming, is reported as it is shown.
     */
    public final int getSelectedIndex() {
        // Duplicate items resolve to the first match; when selectedText matches no item or is
        // null, the popup's own index is returned.
        for (int i = 0; i < this.items.length; i++)
            if (this.items[i].equals(this.selectedText))
                return i;
        return this.popupList.selectedIndex;
    }

    public final String getItem(int index) {
        if (index >= 0 && index < this.items.length)
            return this.items[index];
        else
            return null;
    }

    // Key codes: -5 selects, -8 and -16 close the open list
    public final boolean handlePointer(int keyCode, int gameAction) {
        // While the list is open every key returns true, and the closing keys leave selectedText
        // unchanged; while closed, every key other than -5 returns false.
        if (this.popupOpen) {
            switch (keyCode) {
            case -5:
                this.selectedText = this.popupList.getItem(this.popupList.selectedIndex);
                this.popupOpen = false;
                return true;
            case -16:
            case -8:
                this.popupOpen = false;
                return true;
            default:
                this.popupList.handlePointer(keyCode, gameAction);
                return true;
            }
        } else {
            switch (keyCode) {
            case -5:
                this.popupOpen = true;
                this.popupList.setFocused(true);
                return true;
            default:
                return false;
            }
        }
    }

    /**
     * An existing Bounds is updated in place rather than replaced, and layout then overrides the
     * width and height that were just copied.
     */
    public final void setBounds(Bounds bounds) {
        if (this.bounds == null) {
            this.bounds = bounds;
        } else {
            this.bounds.x = bounds.x;
            this.bounds.y = bounds.y;
            this.bounds.width = bounds.width;
            this.bounds.height = bounds.height;
        }
        layout();
    }

    public final void setMessage(String msg, int msgType) {
        this.messageType = msgType;
        this.message = msg;
    }

    public final void release() {
        popupList.release();
        popupList = null;
        items = null;
        selectedText = null;
        bounds = null;
        fonts = null;
        listBounds = null;
        message = null;
    }
}
