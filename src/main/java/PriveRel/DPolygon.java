package PriveRel;

import java.awt.Color;
import java.util.Vector;

/**
 * A polygon in the plane given by its vertices in order; the ring closes from the last vertex
 * back to the first, so the first is not repeated.
 */
public class DPolygon extends Drawable {
  DPoint[] vertices;

  /**
   * @param P Vector of DPoint
   */
  public DPolygon(Vector P){this((DPoint[])P.toArray(new DPoint[P.size()]));}

  /**
   * The array is kept, not copied, so later changes to P show in the polygon.
   */
  public DPolygon(DPoint[] P){vertices = P;}

  /**
   * Number of vertices.
   */
  public int Size() {return vertices.length;}

  public DPoint vertex(int i) {return vertices[i];}

  /**
   * @return the segment from vertex i to the next one, the last wrapping to the first
   */
  public DLine Edge(int i){
    // The last index wraps to vertex 0, which closes the ring.
    DPoint a = vertex(i), b = vertex((i+1)%Size());
    return new DLine(a.x, a.y, b.x, b.y);
  }

  /**
   * Coordinates are planar.
   */
  public boolean isSpherical() {return false;}

  public DRectangle bbox(){
    // An empty polygon throws ArrayIndexOutOfBoundsException here.
    DRectangle b = vertices[0].bbox();
    for(int i=1; i<Size(); i++) b = b.union(vertices[i].bbox());
    return b;
  }

  /**
   * Polygon is an enclosed area and responds to interior point querries.
   */
  public boolean isAreal() {return true;}

  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawPolygon(DPolygon, int, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawPolygon(this, radius, strokecolor);
  }

  /**
   * Fill is drawn before stroke; either colour may be null to skip that step.
   * @see CoordSystem#fillPolygon(DPolygon, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor, Color fillcolor){
    if(fillcolor!=null) CS.fillPolygon(this, fillcolor);
    if(strokecolor!=null) draw(CS, radius, strokecolor);
  }

  /**
   * True when an edge meets r (which covers a vertex inside r) or r lies wholly inside the
   * polygon, found by testing one of its corners.
   */
  public boolean intersects(DRectangle r){
    for(int i=0; i<Size(); i++) if(Edge(i).intersects(r)) return true;
    // When no edge meets r, r lies wholly inside or wholly outside, so one corner decides.
    return inside(r.SWcorner());
  }

  /**
   * Even-odd rule: a ray from p towards +x crosses the ring an odd number of times when p is inside.
   */
  private boolean inside(DPoint p){
    boolean in = false;
    for(int i=0, j=Size()-1; i<Size(); j=i++){
      DPoint a = vertices[i], b = vertices[j];
      // The half-open test skips horizontal edges, keeping the division by b.y-a.y nonzero, and
      // counts a vertex at p.y once. Example: the square (0,0),(10,10) with p = (5,5) crosses only
      // x = 10 to its right, so p is inside.
      if((a.y>p.y) != (b.y>p.y) && p.x < a.x+(b.x-a.x)*(p.y-a.y)/(b.y-a.y)) in = !in;
    }
    return in;
  }

  /**
   * @return ASCII format.
   */
  public String toASCII(){
    String s = "polygon ";
    for(int i=0; i<Size(); i++) s+=(vertex(i).x + " " + vertex(i).y + " ");
    return s;
  }
}
