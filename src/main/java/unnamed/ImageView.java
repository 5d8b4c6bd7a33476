/*
 * Paints one rectangle cut from an image, starting at srcX, srcY in the source and sized by the
 * component's own width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageView extends Component {
   private Image image;
   private int srcX;
   private int srcY;

   public ImageView(Image image, int srcX, int srcY, int w, int h) {
      this.image = image;
      this.srcX = srcX;
      this.srcY = srcY;
      this.setWidth(w);
      this.setHeight(h);
   }

   protected final void paint(Graphics g, Window w) {
      // Width and height are read at each paint, so a later resize changes how much of the image
      // is shown.
      ImageCache.drawRegion(this.image, g, this.srcX, this.srcY, this.getWidth(), this.getHeight(), 0, 0);
   }
}
