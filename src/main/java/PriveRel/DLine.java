package PriveRel;

import java.awt.Color;

/**
 * A straight line segment in the plane.
 */
public class DLine extends Drawable {
  /** endpoints, each owned by this line. */
  public DPoint p1, p2;

  public DLine(double x1, double y1, double x2, double y2){
    p1 = new DPoint(x1, y1);
    p2 = new DPoint(x2, y2);
  }

  /**
   * The line is a polygon with just two corners.
   */
  public int Size() {return 2;}

  /**
   * Coordinates are planar.
   */
  public boolean isSpherical() {return false;}

  public DRectangle bbox() {return new DRectangle(p1, p2);}

  /**
   * A line has no interior.
   */
  public boolean isAreal() {return false;}

  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawLine(DLine, int, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawLine(this, radius, strokecolor);
  }

  /**
   * True when some point of the segment lies in r, edges included; overlapping bounding boxes
   * are not enough.
   */
  public boolean intersects(DRectangle r){
    // Liang-Barsky: each side of r cuts the range of t on p1 + t(p2-p1), starting at [0,1];
    // the segment misses r when the range becomes empty.
    double dx = p2.x-p1.x, dy = p2.y-p1.y, t0 = 0, t1 = 1;
    // One entry per side of r: left, right, bottom, top; q is the signed distance of p1 to it.
    double[] p = {-dx, dx, -dy, dy};
    double[] q = {p1.x-r.x, r.x+r.width-p1.x, p1.y-r.y, r.y+r.height-p1.y};
    for(int i=0; i<4; i++){
      // A segment parallel to a side and outside it misses r.
      if(p[i]==0){if(q[i]<0) return false;}
      else if(p[i]<0) t0 = Math.max(t0, q[i]/p[i]);
      else t1 = Math.min(t1, q[i]/p[i]);
    }
    // Example: (0,0)-(10,0) against r = (2,-1, width 3, height 2) gives t0 = 0.2 and t1 = 0.5, so
    // it meets r.
    return t0<=t1;
  }

  /**
   * equality of endpoints, in either order, implies equality of the lines.
   */
  public boolean equals(Object l){
    if(!(l instanceof DLine)) return false;
    DLine ll = (DLine)l;
    return (ll.p1.equals(p1) && ll.p2.equals(p2)) || (ll.p1.equals(p2) && ll.p2.equals(p1));
  }

  /**
   * The sum is symmetric, matching equals when the endpoints are swapped.
   */
  public int hashCode() {return p1.hashCode()+p2.hashCode();}

  /**
   * @return ASCII format.
   */
  public String toASCII(){
    // Read back by parseDrawable as a line.
    return "line " + p1.x +" "+ p1.y +" "+ p2.x +" "+ p2.y +" ";
  }
}
