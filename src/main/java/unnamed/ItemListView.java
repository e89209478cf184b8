/*
 * Stacks Widgets vertically inside a rectangle and keeps one of them selected and focused. addItem
 * places each new widget 4 pixels below the previous one. handleKey moves the selection and sets
 * an up or down flag, and the next paint uses that flag to choose a vertical offset that keeps the
 * selected widget inside the rectangle. paint draws the visible widgets shifted by that offset,
 * draws the selected one last, and draws a scroll bar when the list is taller than the rectangle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListView {
    private final Vector items = new Vector();
    /**
     * Index of the focused widget; 0 when the list is empty.
     */
    public int selectedIndex = 0;
    public Bounds bounds;
    private ScrollBar scrollIndicator;
    private int scrollBarWidth;
    /**
     * Vertical shift used during one paint; reset to 0 once painting is done.
     */
    public int scrollOffset;
    public Bounds currentItemBounds;
    /**
     * Offset carried from one paint to the next, so the list stays scrolled when the selection
     * moves within view.
     */
    public int savedOffset;
    /**
     * Set by handleKey and kept until the next key press, so every repaint repeats the same
     * adjustment.
     */
    public boolean scrollUpRequested;
    public boolean scrollDownRequested;

    public ItemListView(Bounds bounds) {
        this.scrollBarWidth = 3;
        this.savedOffset = 0;
        this.bounds = bounds;
        this.scrollIndicator = new ScrollBar();
        // A 3-pixel strip 1 pixel inside the right edge; with x = 6 and width 228 it starts at 6 +
        // 228 - 3 - 1 = 230.
        Bounds barBounds = new Bounds(this.bounds.x + this.bounds.width - this.scrollBarWidth - 1, this.bounds.y, this.scrollBarWidth, this.bounds.height - 1);
        this.scrollIndicator.bounds = barBounds;
    }

    public final void paint(Graphics g) {
        g.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        if (this.items.size() > 0) {
            Widget selected;
            Bounds itemBounds = (selected = (Widget) this.items.elementAt(this.selectedIndex)).getBounds();
            this.currentItemBounds = itemBounds;
            // Moving down: if the selected bottom plus the saved offset falls past the lower edge,
            // the list shifts so that bottom meets the edge. With top 40, height 200, item y 230
            // and height 30, 260 > 240 gives offset 240 - 260 = -20.
            if (this.scrollDownRequested) {
                if (itemBounds.y < this.bounds.y) {
                    this.scrollOffset = this.bounds.y - itemBounds.y;
                }

                this.scrollOffset = itemBounds.y + itemBounds.height + this.savedOffset > this.bounds.y + this.bounds.height ? this.bounds.y + this.bounds.height - (itemBounds.y + itemBounds.height) : this.savedOffset;
            } else if (this.scrollUpRequested) {
                // Moving up: if the shifted top lies above the rectangle, the offset puts the
                // item's top at the top edge. The first item always resets the offset to 0.
                this.scrollOffset = itemBounds.y + this.savedOffset < this.bounds.y ? this.bounds.y - itemBounds.y : (itemBounds.y + this.savedOffset > this.bounds.y + this.bounds.height ? this.bounds.y + this.bounds.height - (itemBounds.y + itemBounds.height) : this.savedOffset);
                if (this.selectedIndex == 0) {
                    this.scrollOffset = 0;
                }
            }

            this.savedOffset = this.scrollOffset;
            g.translate(0, this.scrollOffset);

            // Paint the visible unselected items first, the selected one last on top.
            for (int index = 0; index < this.items.size(); ++index) {
                if (index != this.selectedIndex) {
                    Widget item = (Widget) this.items.elementAt(index);
                    itemBounds = item.getBounds();
                    this.currentItemBounds = itemBounds;
                    // Only widgets that overlap the rectangle after the shift are painted.
                    if (itemBounds.y + itemBounds.height + this.scrollOffset > this.bounds.y && itemBounds.y + this.scrollOffset < this.bounds.y + this.bounds.height) {
                        item.paint(g);
                    }
                }
            }

            // The selected widget is painted after the loop without the visibility test, so it is
            // drawn over its neighbours.
            selected.paint(g);
            g.translate(0, -this.scrollOffset);
            this.scrollOffset = 0;
            // The clip is widened to the whole page so the scroll bar can be drawn.
            g.setClip(0, 0, Layout.screenWidth, AppController.getInstance().page.getHeight());
            Widget last;
            // The scroll bar appears only when the unshifted bottom of the last widget lies past
            // the rectangle, and not after dispose has cleared scrollIndicator.
            if ((itemBounds = (last = (Widget) this.items.elementAt(this.items.size() - 1)).getBounds()).y + itemBounds.height > this.bounds.y + this.bounds.height && this.scrollIndicator != null) {
                this.scrollIndicator.paintScrollbar(g, 1, this.items.size(), this.selectedIndex);
            }
        }

    }

    /**
     * The selected widget sees the key first, and the method returns true if that widget uses it.
     * Otherwise -2 moves the selection down and -1 moves it up; at either end the method returns
     * false so the caller can handle the key.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        if (this.items.size() > 0) {
            Widget selected;
            if (!(selected = (Widget) this.items.elementAt(this.selectedIndex)).handlePointer(keyCode, gameAction)) {
                switch (keyCode) {
                    case -2:
                        this.scrollUpRequested = false;
                        this.scrollDownRequested = true;
                        if (this.selectedIndex < this.items.size() - 1) {
                            selected.setFocused(false);
                            ++this.selectedIndex;
                            ((Widget) this.items.elementAt(this.selectedIndex)).setFocused(true);
                            return true;
                        }

                        return false;
                    case -1:
                        this.scrollUpRequested = true;
                        this.scrollDownRequested = false;
                        if (this.selectedIndex > 0) {
                            selected.setFocused(false);
                            --this.selectedIndex;
                            ((Widget) this.items.elementAt(this.selectedIndex)).setFocused(true);
                            return true;
                        }

                        return false;
                    default:
                        return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public final void addItem(Widget item) {
        this.layoutItem(item);
        this.items.addElement(item);
        // The first widget added receives focus.
        if (this.items.size() == 1) {
            item.setFocused(true);
        }

    }

    /**
     * Changes the widget's own Bounds object. The first widget goes to y = top + 4; a later one
     * goes 4 pixels below the previous bottom, so a first widget at y 44 with height 30 puts the
     * next at 78.
     */
    private void layoutItem(Widget item) {
        Bounds itemBounds;
        if (this.items.size() == 0) {
            (itemBounds = item.getBounds()).y = this.bounds.y + 4;
        } else {
            Widget last;
            Bounds lastBounds = (last = (Widget) this.items.elementAt(this.items.size() - 1)).getBounds();
            int top = lastBounds.y + lastBounds.height + 4;
            (lastBounds = item.getBounds()).y = top;
            itemBounds = lastBounds;
        }

        item.setBounds(itemBounds);
    }

    /**
     * All widgets lose focus first, so an out-of-range index leaves nothing focused and keeps the
     * old selectedIndex.
     */
    public final void selectItem(int index) {
        this.deselectAll();
        if (index >= 0 && index < this.items.size()) {
            ((Widget) this.items.elementAt(index)).setFocused(true);
            this.selectedIndex = index;
        }

    }

    public final void deselectAll() {
        for (int index = 0; index < this.items.size(); ++index) {
            Widget item = (Widget) this.items.elementAt(index);
            item.setFocused(false);
        }

    }

    public final void selectCurrent() {
        if (this.items.size() > 0 && this.selectedIndex < this.items.size()) {
            Widget item;
            (item = (Widget) this.items.elementAt(this.selectedIndex)).setFocused(true);
        }

    }

    public final void clear() {
        if (this.items != null) {
            this.items.removeAllElements();
        }

        this.selectedIndex = 0;
    }

    /**
     * Each widget is released before the list is cleared.
     */
    public final void dispose() {
        for (int index = 0; index < this.items.size(); ++index) {
            Widget item;
            (item = (Widget) this.items.elementAt(index)).release();
        }

        this.clear();
        this.scrollIndicator = null;
        this.currentItemBounds = null;
    }
}
