/*
 * Shows an image as a widget, either with an optional caption drawn above it or centred for
 * full-width display with a rule line underneath. Each constructor measures the image and sets the
 * bounds, paint() draws the parts inside those bounds, and release() clears the references.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CaptionedImage extends Widget {
    public Image image;
    /**
     * Static, so this value and the height and top fields below are shared by every instance and
     * overwritten by each constructor.
     */
    private static int width;
    private static int height;
    private static int top;
    private String caption;
    private int captionHeight = 0;
    private int captionGap = 0;
    public boolean showFocus = true;
    private boolean fullWidth = false;

    public CaptionedImage(String cap, Image img) {
        // An empty caption counts as no caption, so captionHeight stays 0 and the image is drawn
        // at the top of the bounds.
        if (cap == null || cap.length() == 0) {
            cap = null;
        }
        if (cap != null) {
            caption = cap;
            captionGap = 2;
            captionHeight = Layout.titleFontHeight + captionGap;
        }
        image = img;
        width = image.getWidth();
        height = image.getHeight() + captionHeight;
        setBounds(8, top, width, height);
    }

    public CaptionedImage(Image img, boolean full) {
        fullWidth = full;
        image = img;
        width = image.getWidth();
        height = image.getHeight();
        // Centres horizontally: with a screen 240 wide and an image 200 wide, x is 20 and the
        // bounds width is 196.
        setBounds((Layout.screenWidth - width) / 2, top, width - 4, height);
    }

    private void setBounds(int x, int y, int w, int h) {
        if (bounds == null) {
            bounds = new Bounds(x, y, w, h);
        } else {
            bounds.x = x;
            bounds.y = y;
            bounds.width = w;
            bounds.height = h;
        }
    }

    /**
     * Needs bounds to be set, so it must not be called after release().
     */
    public final void setImage(Image theImage) {
        image = theImage;
        bounds.width = image.getWidth();
        bounds.height = image.getHeight() + captionHeight;
    }

    public final void paint(Graphics g) {
        if (caption != null) {
            g.setFont(FontFactory.getFont(8));
            final int captionColor = 0x510E03;
            g.setColor(captionColor);
            g.drawString(caption, bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
        }
        if (image != null) {
            if (fullWidth) {
                // Example: with a screen 240 wide and bounds 296 wide, the image is rescaled to
                // 236 wide and moved to the left edge.
                if (Layout.screenWidth <= bounds.width) {
                    image = AppState.scaleImage(image, Layout.screenWidth - 4, bounds.height);
                    bounds.x = 0;                
                }
                g.drawImage(image, bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                g.drawLine(0, bounds.y + bounds.height + 1, Layout.screenWidth, bounds.y + bounds.height + 1);
            } else {
                g.drawImage(image, bounds.x, bounds.y + captionHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (showFocus && isFocused() && !fullWidth) {
            g.setColor(0xCF0E3A);
            // The frame sits one pixel outside the image area and leaves out the caption band.
            g.drawRect(bounds.x - 1, bounds.y + captionHeight - 1, bounds.width + 1, bounds.height - captionHeight + 1);
        }
    }

    public final boolean handlePointer(int keyCode, int gameAction) {
        return false;
    }
    public final void release() {
        bounds = null;
        caption = null;
        image = null;
    }
}
