package PriveRel;

import java.awt.Color;

/**
 * A planar sector: a border polygon with an arc marking the angle at its vertex.
 */
public class DSector extends Drawable {
  DPoint vertex;
  /** java.awt arc angles in degrees, counter-clockwise from 3 o'clock. */
  int startAngle, extent;
  DPoint[] border;

  DPoint[] getBorder() {return border;}

  /**
   * Number of border points.
   */
  public int Size() {return border.length;}

  public boolean isSpherical() {return false;}

  /**
   * DPolygon keeps border without copying; a new one is built on every call.
   */
  public DRectangle bbox() {return new DPolygon(border).bbox();}

  public boolean isAreal() {return true;}

  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawSector(DSector, int, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawSector(this, radius, strokecolor);
  }

  /**
   * Fill is drawn before stroke; either colour may be null to skip that step.
   * @see CoordSystem#fillSector(DSector, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor, Color fillcolor){
    // The fill uses the sector, while intersects and bbox use only the border.
    if(fillcolor!=null) CS.fillSector(this, fillcolor);
    if(strokecolor!=null) draw(CS, radius, strokecolor);
  }

  /**
   * Tested as the polygon of the border points; the arc adds nothing.
   */
  public boolean intersects(DRectangle r) {return new DPolygon(border).intersects(r);}

  /**
   * @return the border as a polygon, the form it is read back in.
   */
  public String toASCII() {return new DPolygon(border).toASCII();}
}
