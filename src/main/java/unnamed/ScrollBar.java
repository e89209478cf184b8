package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar is used as an indication to indicate the current position
 * relative to the length of the content and is mostly used externally by
 * other components.
 *
 */
public final class ScrollBar {

    /**
     * Constructs a scroll bar.
     */
    public ScrollBar() {
    }

    /**
     * Denotes the bounding box of the scroll bar as defined in the
     * <tt>Bounds</tt> object.
     */
    public Bounds bounds = null;
    /**
     * The thumb's distance from the bar top, kept between paints.
     */
    private int scrollOffset = 0;

    /**
     * The paint scrollbar method is used to paint the scroll bar along the
     * bounding box defined by the Bounds reference.
     * @param g The graphics object used to draw the scroll bar.
     * @param visibleLength The part of the container that is visible.
     * @param totalLength The entire area of the container that is expanded.
     * @param offset The current position of the selected contents in relation to the
     * visibleLength and totalLength.
     */
    public final void paintScrollbar(Graphics g, int visibleLength,
            int totalLength, int offset) {

        // Nothing is drawn for non-positive lengths; this also keeps the divisions below away from
        // zero.
        if (visibleLength <= 0 || totalLength <= 0) {
            return;
        }
        // Nothing is drawn when all the content fits.
        if (totalLength > visibleLength && bounds != null) {

            g.setColor(0xFFFFFF);
            g.fillRect(bounds.x + 1, bounds.y + 1, bounds.width - 1, bounds.height - 1);

            // The thumb height is proportional to the visible share. For example, visible 50 of
            // total 200 in a 100px bar gives a 25px thumb.
            int scrollHeight = (visibleLength * bounds.height) / totalLength;
            // Thumbs under 6px are enlarged by dividing totalLength by a growing i. For example,
            // visible 10, total 1000 and a 60px bar reach 6px at i=10. The divisor stops at
            // totalLength / totalLength, so a bar too short for 6px keeps a smaller thumb.
            if (scrollHeight < 6) {
                int i = 2;
                while (scrollHeight < 6 && i <= totalLength) {
                    scrollHeight = (visibleLength * bounds.height) / (totalLength / i);
                    scrollOffset = (offset * bounds.height) / totalLength;
                    i++;
                }
            } else {
                scrollOffset = (offset * bounds.height) / totalLength;
            }
            // This clamps the thumb so its bottom never passes the bar.
            if (scrollOffset + scrollHeight > bounds.height) {
                scrollOffset = bounds.height - scrollHeight;
            }

            g.setColor(0xCD0034);
            g.fillRect(bounds.x + 1, bounds.y + 1 + scrollOffset, bounds.width - 1,
                    scrollHeight);


            g.setColor(0x510E03);
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }
}
