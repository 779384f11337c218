package PriveRel;

import java.awt.Color;

/**
 * A sector on the sphere: a border polygon with mirrored arcs at its vertex and at the
 * second apex, border point 2.
 */
public class DSSector extends Drawable {
  DPoint vertex;
  /** java.awt arc angles in degrees, counter-clockwise from 3 o'clock. */
  int startAngle, extent;
  DPoint[] border;

  /**
   * Returns the array itself, not a copy.
   */
  DPoint[] getBorder() {return border;}

  /**
   * Number of border points.
   */
  public int Size() {return border.length;}

  public boolean isSpherical() {return true;}

  /**
   * Builds a fresh DSPolygon on each call, copying and interpolating the border every time.
   */
  public DRectangle bbox() {return new DSPolygon(border).bbox();}

  public boolean isAreal() {return true;}

  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawSSector(DSSector, int, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawSSector(this, radius, strokecolor);
  }

  /**
   * Only the box of the border is tested, as in DSPolygon.
   */
  public boolean intersects(DRectangle r) {return new DSPolygon(border).intersects(r);}

  /**
   * @return the border as a spherical polygon, the form it is read back in.
   */
  public String toASCII() {return new DSPolygon(border).toASCII();}
}
