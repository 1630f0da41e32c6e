/*
 * Wraps an MIDP `Graphics` and an image cache indexed by number. Images load on first use from
 * "/N.png", or else from a packed archive, and `clearImages` empties the cache so later draws
 * reload. `setGraphics` must be called before any draw or clip call.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
   private Image[] images;
   private Graphics graphics = null;

   protected Painter(short count) {
      this.images = new Image[count];
   }

   /**
    * Any failure, or an index past the archive's count, leaves the slot null.
    */
   public final void loadImage(int index) {
      try {
         this.images[index] = Image.createImage(new StringBuffer().append("/").append(index).append(".png").toString());
      } catch (Exception e) {
         // fall back to the packed archive: an offset table followed by the image data
         try {
            DataInputStream stream = RecordStoreUtil.openResource("/image.dat");
            // Archive layout: a count n, then n + 1 offsets, so image i is the bytes from
            // `offsets[i]` up to `offsets[i + 1]`.
            int[] offsets = new int[stream.readInt() + 1];
            if(index < offsets.length - 1) {
               for(int i = 0; i < offsets.length; ++i) {
                  offsets[i] = stream.readInt();
               }

               byte[] data = new byte[offsets[index + 1] - offsets[index]];
               // The skip starts after the table, so offsets count from the end of the table.
               stream.skip(offsets[index]);
               stream.readFully(data);
               this.images[index] = Image.createImage(data, 0, data.length);
            }
            stream.close();
            return;
         } catch (Exception e1) {
         }
      }
   }

   private Image getImage(int index) {
      if(this.images[index] == null) {
         this.loadImage(index);
      }

      return this.images[index];
   }

   public final int getImageWidth(int index) {
      return this.getImage(index).getWidth();
   }

   public final int getImageHeight(int index) {
      return this.getImage(index).getHeight();
   }

   public final void clearImages() {
      for(int i = 0; i < this.images.length; ++i) {
         this.images[i] = null;
      }

   }

   protected final void setGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public final void drawImage(int index, int x, int y) {
      this.graphics.drawImage(this.getImage(index), x, y, 0);
   }

   public final void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x, y, width, height);
   }

   public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
   }

   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   public final void setColorRgb(int red, int green, int blue) {
      this.graphics.setColor(red, green, blue);
   }

   public final void setColor(int rgb) {
      this.graphics.setColor(rgb);
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   public final void translate(int dx, int dy) {
      this.graphics.translate(dx, dy);
   }

   /**
    * Leaves the clip set to the given rectangle; callers reset it afterwards.
    */
   public final void drawImageClipped(int index, int x, int y, int width, int height, int offsetX, int offsetY) {
      this.setClip(x, y, width, height);
      this.drawImage(index, x + offsetX, y + offsetY);
   }

   /**
    * Draws one-pixel strips, each with its own offset, which mirrors the image. With vertical
    * height 3 and offset 0, row 0 shows source row 2 and row 2 shows source row 0.
    */
   public final void drawTiledImage(int index, int x, int y, int width, int height, int offsetX, int offsetY, int vertical) {
      int i;
      if(vertical == 1) {
         for(i = 0; i < height; ++i) {
            this.drawImageClipped(index, x, y + i, width, 1, offsetX, i - height + 1 + offsetY);
         }
      } else {
         for(i = 0; i < width; ++i) {
            this.drawImageClipped(index, x + i, y, 1, height, i - width + 1 + offsetX, offsetY);
         }
      }

      this.setClip(x, y, width, height);
   }
}
