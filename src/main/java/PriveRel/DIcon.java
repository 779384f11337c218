package PriveRel;

import java.awt.Color;
import java.awt.Image;

/**
 * An image centered on a point of the world that keeps its pixel size at any zoom.
 */
public class DIcon extends Drawable {
  /**
   * The only world position of the icon; bbox and intersects use it alone.
   */
  DPoint center;
  /** Not serializable, so it is not sent. */
  transient Image image;
  /** pixel size of the image. */
  int width, height;

  /**
   * A single defining point.
   * @return 1
   */
  public int Size() {return 1;}

  public boolean isSpherical() {return false;}

  /**
   * Zero-size rectangle at the center, since the pixel size has no extent in the world.
   */
  public DRectangle bbox() {return center.bbox();}

  public boolean isAreal() {return false;}

  /**
   * Draw with call to CS function; the colour is not used and transparent pixels stay transparent.
   * @see CoordSystem#drawIcon(DIcon, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    // The stroke colour is ignored; drawIcon gets null.
    CS.drawIcon(this, null);
  }

  /**
   * Only the center is tested, so an icon whose pixels cross r with its center outside r does not
   * meet r.
   */
  public boolean intersects(DRectangle r) {return r.contains(center);}

  /**
   * @return the center point; the pixels have no text form.
   */
  public String toASCII() {return center.toASCII();}
}
