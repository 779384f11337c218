package PriveRel;

import java.awt.Color;

/**
 * An open polyline in the plane: a polygon whose last vertex is not joined back to the first.
 */
public class DPath extends DPolygon {
  /**
   * The array is kept as is, not copied.
   */
  public DPath(DPoint[] P){super(P);}

  /**
   * A path has no interior.
   */
  public boolean isAreal() {return false;}

  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawPath(DPath, int, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawPath(this, radius, strokecolor);
  }

  /**
   * A path is never filled.
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor, Color fillcolor){
    // fillcolor is ignored.
    if(strokecolor!=null) draw(CS, radius, strokecolor);
  }

  /**
   * True when one of the n-1 edges meets r.
   */
  public boolean intersects(DRectangle r){
    // A path has no closing edge, so a path of fewer than two points never meets r.
    for(int i=0; i<Size()-1; i++) if(Edge(i).intersects(r)) return true;
    return false;
  }

  /**
   * @return ASCII format.
   */
  public String toASCII(){
    String s = "path ";
    for(int i=0; i<Size(); i++) s+=(vertex(i).x + " " + vertex(i).y + " ");
    return s;
  }
}
