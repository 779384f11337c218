package PriveRel;

import java.awt.Color;
import java.awt.Image;

/**
 * An image scaled into a rectangle of the world.
 */
public class DImage extends Drawable {
  /** Not serializable, so it is not sent. */
  transient Image image;
  /** pixel size of the source image. */
  int width, height;
  /**
   * World placement; the image is stretched to fill it whatever its pixel size.
   */
  DRectangle box;

  /**
   * Number of defining corner points.
   * @return 2
   */
  public int Size() {return 2;}

  public boolean isSpherical() {return false;}

  /**
   * The world rectangle the image fills.
   */
  public DRectangle bbox() {return box;}

  public boolean isAreal() {return true;}

  /**
   * Draw with call to CS function; the colour is not used.
   * @see CoordSystem#drawImage(DImage)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawImage(this);
  }

  /**
   * Tests the placement rectangle, not the image's pixels.
   */
  public boolean intersects(DRectangle r) {return box.intersects(r);}

  /**
   * @return the placement rectangle; the pixels have no text form.
   */
  public String toASCII() {return box.toASCII();}
}
