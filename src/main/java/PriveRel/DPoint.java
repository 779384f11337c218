package PriveRel;

import java.awt.Color;

/**
 * A point in the plane.
 */
public class DPoint extends Drawable {
  public double x, y;

  public DPoint(double _x, double _y){
    x = _x;
    y = _y;
  }

  /**
   * @return Euclidean distance to P
   */
  public double distance(DPoint P){return Math.sqrt((x-P.x)*(x-P.x)+(y-P.y)*(y-P.y));}

  /**
   * Two points are same if they have the same coordinates.
   */
  public boolean equals(Object P){
    if(!(P instanceof DPoint)) return false;
    // With ==, -0.0 equals 0.0, and a NaN coordinate never equals anything, not even itself.
    return ((DPoint)P).x == x && ((DPoint)P).y == y;
  }

  public int hashCode(){
    // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same coordinate.
    return 31*Double.hashCode(x+0.0)+Double.hashCode(y+0.0);
  }

  /**
   * A single defining point.
   * @return 1
   */
  public int Size() {return 1;}

  /**
   * Coordinates are planar.
   */
  public boolean isSpherical() {return false;}

  /**
   * Zero-size rectangle at the point.
   */
  public DRectangle bbox() {return new DRectangle(x, y, 0, 0);}

  /**
   * A point has no interior.
   */
  public boolean isAreal() {return false;}

  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawPoint(DPoint, int, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawPoint(this, radius, strokecolor);
  }

  /**
   * The point meets r if r contains it, edges included.
   */
  public boolean intersects(DRectangle r) {return r.contains(this);}

  /**
   * @return ASCII format.
   */
  public String toASCII(){return "point "+x+" "+y+" ";}
}
