package PriveRel;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * A shape that can be stored in a layer, drawn through a CoordSystem and sent over RMI.
 */
public abstract class Drawable implements java.io.Serializable {

  /**
   * Number of defining points.
   */
  public abstract int Size();

  /**
   * True when the coordinates are longitude and latitude on the sphere.
   */
  public abstract boolean isSpherical();

  /**
   * Axis-parallel rectangle around the shape.
   */
  public abstract DRectangle bbox();

  /**
   * True when the shape encloses an area that answers interior point queries.
   */
  public abstract boolean isAreal();

  /**
   * Draws the outline with call to CS function.
   */
  public abstract void draw(CoordSystem CS, int radius, Color strokecolor);

  /**
   * True when the shape meets the rectangle.
   */
  public abstract boolean intersects(DRectangle r);

  /**
   * Text form, as read back by parseDrawable.
   */
  public abstract String toASCII();

  /**
   * Draws the stroke only; shapes with an interior override this to fill it first.
   * A null stroke draws nothing.
   */
  public void draw(CoordSystem CS, int radius, Color strokecolor, Color fillcolor){
    // fillcolor is ignored here.
    if(strokecolor!=null) draw(CS, radius, strokecolor);
  }

  /**
   * Reads what toASCII writes: a type name followed by coordinates, e.g. "rectangle W S E N "
   * or "spolygon x1 y1 x2 y2 x3 y3 ", optionally wrapped in braces.
   * @return the shape, or null for an unknown type, a wrong count or a bad number
   */
  public static Drawable parseDrawable(String s){
    // Braces count as separators, so "{rectangle 0 0 1 1}" reads like "rectangle 0 0 1 1".
    StringTokenizer st = new StringTokenizer(s, "{} \t\r\n");
    // A blank or brace-only string gives null.
    if(!st.hasMoreTokens()) return null;
    String type = st.nextToken();
    // Counts only the tokens after the type name.
    double[] v = new double[st.countTokens()];
    try{
      // parseDouble also takes "NaN" and "Infinity", so these pass as coordinates.
      for(int i=0; i<v.length; i++) v[i] = Double.parseDouble(st.nextToken());
    }catch(NumberFormatException e){return null;}
    // With an odd count the last value is left out of P; such input is rejected below.
    DPoint[] P = new DPoint[v.length/2];
    for(int i=0; i<P.length; i++) P[i] = new DPoint(v[2*i], v[2*i+1]);
    // The rectangle is written with its east and north edges, not width and height.
    if(v.length==2 && type.equals("point")) return P[0];
    if(v.length==2 && type.equals("spoint")) return new DSPoint(P[0]);
    if(v.length==4 && type.equals("line")) return new DLine(v[0], v[1], v[2], v[3]);
    if(v.length==4 && type.equals("sline")) return new DSLine(v[0], v[1], v[2], v[3]);
    // Example: "rectangle 1 2 4 6" gives x 1, y 2, width 3 and height 4.
    if(v.length==4 && type.equals("rectangle")) return new DRectangle(v[0], v[1], v[2]-v[0], v[3]-v[1]);
    // A fixed-size type with the wrong count also falls through here and ends as null.
    if(v.length==0 || v.length%2!=0) return null;
    // A single pair is accepted, giving a one-vertex polygon.
    if(type.equals("polygon")) return new DPolygon(P);
    if(type.equals("path")) return new DPath(P);
    if(type.equals("spolygon")) return new DSPolygon(P);
    if(type.equals("spath")) return new DSPath(P);
    return null;
  }
}
