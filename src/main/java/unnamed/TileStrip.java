/*
 * A row of slots in which the first count slots show the normal tile image and the rest, up to
 * capacity, show the dimmed one, under an optional caption. The constructor picks the image pair
 * by page height, sizes the bounds and passes them to setBounds, which pins x to the margin and
 * derives the width from capacity. Painting reads count each frame, so the arrow-style key
 * handling and direct writes to the public count field both take effect on the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileStrip extends Widget {
   private boolean keyEnabled = false;

   private Image itemImage;
   private Image dimmedImage;
   private int spacing;
   private String label;
   private int labelGap;
   private int rowY;
   public boolean showFocus = true;
   private int capacity;
   /**
    * Slots below this index use itemImage; the constructor stores it unchecked, while key handling
    * keeps it within 0..capacity.
    */
   public int count;

   private int margin = 8;

   public TileStrip(String label, Bounds bounds, int capacity, int count, int spacing, boolean keyEnabled) {
      // An empty label is treated like null, so no caption is drawn and rowY stays 0.
      if(label == null || label.length() == 0) {
         label = null;
      }

      this.label = label;
      this.labelGap = 2;
      this.capacity = capacity;
      this.count = count;
      this.spacing = spacing;
      this.keyEnabled = keyEnabled;
      if(label != null) {
         this.rowY = Layout.captionFontHeight + this.labelGap;
      }

      if(AppController.getInstance().page.getHeight() >= 320) {
         this.itemImage = UiResources.getImage(10);
         this.dimmedImage = UiResources.getImage(11);
      } else {
         this.itemImage = UiResources.getImage(6);
         this.dimmedImage = UiResources.getImage(7);
      }

      // Any height passed in is replaced: caption height plus gap (if a label exists), dimmed
      // image height and 2 pixels of padding.
      bounds.height = this.rowY + this.dimmedImage.getHeight() + 2;
      this.setBounds(bounds);
   }

   public final void setBounds(Bounds newBounds) {
      // The caller's x is always overridden by the margin.
      newBounds.x = this.margin;
      if(this.bounds == null) {
         this.bounds = newBounds;
      } else {
         this.bounds.x = newBounds.x;
         this.bounds.y = newBounds.y;
         this.bounds.width = newBounds.width;
         this.bounds.height = newBounds.height;
      }

      this.updateWidth(this.capacity);
   }

   private void updateWidth(int newCapacity) {
      this.capacity = newCapacity;
      // Full image widths plus gaps between them: capacity 5, image width 20, spacing 2 gives 5*20
      // + 2*4 = 108.
      this.bounds.width = newCapacity * this.itemImage.getWidth() + this.spacing * (newCapacity - 1);
   }

   public final void paint(Graphics g) {
      int index;
      if(this.label != null) {
         g.setFont(FontFactory.getFont(8));
         g.setColor(5312003);
         g.drawString(this.label, this.bounds.x, this.bounds.y, Graphics.TOP | Graphics.LEFT);
      }

      // Each slot shows half an image: even slots clip the left half, odd slots the right half of the same tile
      index = 0;

      for(int end = this.count; index < end; ++index) {
         // With x 8, width 20 and spacing 2, slot 0 clips 10..20 and slot 1 clips 20..30 while
         // drawing the image at 10, so each even/odd pair shows one whole tile.
         if(index % 2 == 0) {
            g.setClip(this.bounds.x + index * (this.itemImage.getWidth() / 2) + this.spacing, this.bounds.y + this.rowY, this.itemImage.getWidth() / 2, this.itemImage.getHeight());
            g.drawImage(this.itemImage, this.bounds.x + index * (this.itemImage.getWidth() / 2) + this.spacing, this.bounds.y + this.rowY, 0);
         } else {
            g.setClip(this.bounds.x + (index - 1) * (this.itemImage.getWidth() / 2) + this.spacing + this.itemImage.getWidth() / 2, this.bounds.y + this.rowY, this.itemImage.getWidth() / 2, this.itemImage.getHeight());
            g.drawImage(this.itemImage, this.bounds.x + (index - 1) * (this.itemImage.getWidth() / 2) + this.spacing, this.bounds.y + this.rowY, 0);
         }

         // The clip is reset to the full screen after every slot so later drawing is not cut off.
         g.setClip(0, 0, Layout.screenWidth, AppController.getInstance().page.getHeight());
      }

      index = this.count;

      // Starts where the first loop stopped, so every index from 0 to capacity-1 is drawn exactly
      // once.
      for(int end = this.capacity; index < end; ++index) {
         if(index % 2 == 0) {
            g.setClip(this.bounds.x + index * (this.itemImage.getWidth() / 2) + this.spacing, this.bounds.y + this.rowY, this.itemImage.getWidth() / 2, this.itemImage.getHeight());
            g.drawImage(this.dimmedImage, this.bounds.x + index * (this.itemImage.getWidth() / 2) + this.spacing, this.bounds.y + this.rowY, 0);
         } else {
            g.setClip(this.bounds.x + (index - 1) * (this.itemImage.getWidth() / 2) + this.spacing + this.itemImage.getWidth() / 2, this.bounds.y + this.rowY, this.itemImage.getWidth() / 2, this.itemImage.getHeight());
            g.drawImage(this.dimmedImage, this.bounds.x + (index - 1) * (this.itemImage.getWidth() / 2) + this.spacing, this.bounds.y + this.rowY, 0);
         }

         g.setClip(0, 0, Layout.screenWidth, AppController.getInstance().page.getHeight());
      }

      if(this.isFocused()) {
         if(this.capacity % 2 == 0) {
            this.itemImage.getWidth();
         } else {
            this.itemImage.getWidth();
            this.itemImage.getWidth();
         }

         if(this.showFocus) {
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(13569594);
            // The frame spans capacity half-widths, matching the slots drawn above rather than the
            // computed bounds width.
            g.drawRect(this.bounds.x - 1, this.bounds.y + this.rowY, this.capacity * (this.itemImage.getWidth() / 2) + 1, this.itemImage.getHeight());
            g.setStrokeStyle(Graphics.SOLID);
         }
      }

   }

   /**
    * Returns true only when keys are enabled and the code is -4 or -3; the count is clamped so it
    * never leaves 0..capacity.
    */
   public final boolean handlePointer(int keyCode, int gameAction) {
      if(this.keyEnabled) {
         switch(keyCode) {
         case -4:
            ++this.count;
            if(this.count >= this.capacity) {
               this.count = this.capacity;
            }

            return true;
         case -3:
            --this.count;
            if(this.count <= 0) {
               this.count = 0;
            }

            return true;
         }
      }

      return false;
   }

   public final void setKeyEnabled(boolean keyEnabled) {
      this.keyEnabled = keyEnabled;
   }

   /**
    * After this, paint and setBounds must not be called, as both dereference the cleared image and
    * bounds fields.
    */
   public final void release() {
      this.dimmedImage = null;
      this.itemImage = null;
      this.bounds = null;
      this.label = null;
   }
}
