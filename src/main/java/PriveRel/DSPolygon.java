package PriveRel;

import java.awt.Color;
import java.util.Vector;

/**
 * A polygon on the sphere whose vertices are longitude-latitude points joined by great-circle
 * arcs; the ring closes from the last vertex back to the first.
 */
public class DSPolygon extends Drawable {
  DSPoint[] vertices;

  /**
   * Short segments approximating the arcs, as DSLine.ClosedSphericalExpand gives them; null
   * for fewer than three vertices.
   */
  DLine[] interpolation;

  DRectangle box;

  /**
   * An empty polygon.
   */
  public DSPolygon(){init(new DSPoint[0]);}

  /**
   * @param P Vector of DPoint in longitude-latitude
   */
  public DSPolygon(Vector P){this((DPoint[])P.toArray(new DPoint[P.size()]));}

  /**
   * @param P vertices in longitude-latitude, copied
   */
  public DSPolygon(DPoint[] P){
    DSPoint[] p = new DSPoint[P.length];
    // Each vertex is copied into a DSPoint, so the caller's array is not shared.
    for(int i=0; i<P.length; i++) p[i] = new DSPoint(P[i]);
    init(p);
  }

  /**
   * Stores the vertices and builds the interpolation and bounding box.
   */
  protected void init(DSPoint[] P){
    vertices = P;
    // Must come before the box, which is built from it.
    interpolation = DSLine.ClosedSphericalExpand(P);
    // As in DSLine, the box is the union of the interpolation segments' boxes, so a ring split
    // at the 180 meridian spans its pieces; without an interpolation it spans the vertices.
    if(interpolation == null) box = P.length == 0 ? new DRectangle() : new DRectangle(P[0], P[P.length-1]);
    else {
      // Starts from the first segment, so interpolation is taken to be non-empty when it is not
      // null.
      box = new DRectangle(interpolation[0].p1, interpolation[0].p2);
      for(int i=1; i<interpolation.length; i++)
        box = box.union(new DRectangle(interpolation[i].p1, interpolation[i].p2));
    }
  }

  /**
   * Number of stored vertices.
   */
  public int Size() {return vertices.length;}

  public DSPoint vertex(int i) {return vertices[i];}

  /**
   * @return the arc from vertex i to the next one, the last wrapping to the first
   */
  public DSLine Edge(int i) {return new DSLine(vertex(i), vertex((i+1)%Size()));}

  /**
   * May be null; see interpolation.
   */
  public DLine[] getInterpolation() {return interpolation;}

  /**
   * Bounding box of the interpolation segments.
   */
  public DRectangle bbox() {return box;}

  /**
   * Inherited canonically, as for DSLine.
   */
  public boolean intersects(DRectangle r) {return box.intersects(r);}

  /**
   * Coordinates are spherical.
   */
  public boolean isSpherical() {return true;}

  /**
   * Polygon is an enclosed area and responds to interior point querries.
   */
  public boolean isAreal() {return true;}

  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawPolygon(DSPolygon, int, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor){
    CS.drawPolygon(this, radius, strokecolor);
  }

  /**
   * Fill is drawn before stroke; either colour may be null to skip that step.
   * @see CoordSystem#fillPolygon(DSPolygon, Color)
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor, Color fillcolor){
    if(fillcolor!=null) CS.fillPolygon(this, fillcolor);
    if(strokecolor!=null) draw(CS, radius, strokecolor);
  }

  /**
   * @return ASCII format.
   */
  public String toASCII(){
    String s = "spolygon ";
    for(int i=0; i<Size(); i++) s+=(vertex(i).x + " " + vertex(i).y + " ");
    return s;
  }
}
