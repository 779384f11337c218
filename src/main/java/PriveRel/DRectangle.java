package PriveRel;

import java.awt.Color;

/**
 * Represents an axis-parallel rectangle.  The storage of the bounding
 * rectangle is the rectangle itself, since it is by definition already
 * aligned with the axes.  However the rectangle is an areal shape, in
 * that (some of) its interior points may be queried for intersection
 * testing.
 */
public class DRectangle extends Drawable implements Blockable {
  
  
  ///////////////////////////////////////////////////////////////////////////////////////////
  // Representation invariant:
  // x is the coordinate of the WEST  side of the rectangle
  // y is the coordinate of the SOUTH side of the rectangle
  ///////////////////////////////////////////////////////////////////////////////////////////

  public double x, y, width, height;

  /**
   * Construct an empty rectangle with its corner at the origin.
   */
  public DRectangle() { this(0,0,0,0); }
  
  /**
   * Default copy constructor
   */
  public DRectangle(DRectangle R){
    this(R.x, R.y, R.width, R.height);
  }
  
  /**
   * Rectangle defined as a rectangle that just includes the two corner points.
   */
  public DRectangle(DPoint a, DPoint b){
    // Width and height come out non-negative whatever order the corners are given in, so x,y is
    // always the south-west corner; e.g. (3,5) and (1,2) give x=1, y=2, width=2, height=3.
    this(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x-b.x), Math.abs(a.y-b.y));
  }
  
  /**
   * Construct a rectangle using the given pair of coordinates as the lower left corner.
   */
  public DRectangle  (double _x, double _y, double _width, double _height) {
    x = _x;
    y = _y;
    width  = _width;
    height = _height;
  }

  /**
   * Number of defining corner points.
   * @return 2
   */
  public int Size() {return 2;}
  
  /**
   * Represents a planar shape with points connected by straight lines.
   */
  public boolean isSpherical() {return false;}
  
  /**
   * Two rectangles are same if they have the same coordinates.
   */
  public boolean equals(Object R){
    if (!(R instanceof DRectangle)) return false;
    DRectangle r = (DRectangle)R;
    // Exact double comparison; rectangles built by different arithmetic may compare unequal.
    return r.x == x && r.y == y && r.width == width && r.height == height;
  }

  public int hashCode(){
    // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same coordinate.
    return java.util.Objects.hash(x+0.0, y+0.0, width+0.0, height+0.0);
  }

  /**
   * Copy function returns a new rectangle with the same coordinates.
   */
  public DRectangle copy(){
    return new DRectangle(x, y, width, height);
  }
  
  /**
   * Bounding box is the rectangle itself
   */
  public DRectangle bbox(){
    // Returns this object itself, not a copy, so a caller changing the result changes the
    // rectangle.
    return this;
  }
  
  /**
   * Rectangle is an enclosed area and responds to interior point querries.
   */
  public boolean isAreal() {return true;}
  
  /**
   * Draw with call to CS function.
   * @see CoordSystem#drawRectangle(DRectangle, int, Color)
   */
  public void draw(CoordSystem CS, int  radius, Color strokecolor){
    CS.drawRectangle(this, radius, strokecolor);
  }
  
  /**
   * Draw with call to CS function.
   * @see CoordSystem#fillRectangle(DRectangle, Color)
   * @see CoordSystem#drawRectangle(DRectangle, int, Color)
   */
  public void draw(CoordSystem CS, int  radius, Color strokecolor, Color fillcolor) {
    // Fill is drawn before stroke so the outline stays visible on top; either colour may be null
    // to skip that step.
    if(fillcolor!=null) CS.fillRectangle(this, fillcolor);
    if(strokecolor!=null) CS.drawRectangle(this, radius, strokecolor);
  }
  
  /**
   * Gets coordinates of the four corner corner.  
   * @return the corresponding corner.
   */
  public DPoint SWcorner(){ return new DPoint(x, y); }

  /**
   * Gets coordinates of the four corner corner.  
   * @return the corresponding corner.
   */
  public DPoint SEcorner(){return new DPoint(x+width, y); }

  /**
   * Gets coordinates of the four corner corner.  
   * @return the corresponding corner.
   */
  public DPoint NWcorner(){return new DPoint(x, y+height); }

  /**
   * Gets coordinates of the four corner corner.  
   * @return the corresponding corner.
   */
  public DPoint NEcorner(){return new DPoint(x+width, y+height);  }
    
  /**
   * Gets coordinates of the four sides.  
   * @return the corresponding side.
   */
  public DLine Nside(){return new DLine(x, y+height, x+width, y+height); }

  /**
   * Gets coordinates of the four sides.  
   * @return the corresponding side.
   */
  public DLine Sside(){return new DLine(x, y, x+width, y); }

  /**
   * Gets coordinates of the four sides.  
   * @return the corresponding side.
   */
  public DLine Wside(){return new DLine(x, y, x, y+height); }

  /**
   * Gets coordinates of the four sides.  
   * @return the corresponding side.
   */
  public DLine Eside(){return new DLine(x+width, y, x+width, y+height); }
  
  
  /**
   * Rectangle contains a point if the point lies within or on the edges of the rectangle.
   */
  public boolean contains(DPoint p){
    // Subtracting x before comparing with width makes the east and north edges count as inside, so
    // a point on any side gives true.
    return p.x>=x && p.x-x<=width && p.y>=y && p.y-y<=height;
  }

  /**
   * Rectangle r is contained in this rectangle if the edges of r are within the edges of the rectangle.
   * @return true if all four edges of r lie inside or on the boundary of this rectangle.
   */
  public boolean contains(DRectangle r){
    return r.x>=x && r.x+r.width<=x+width && r.y>=y && r.y+r.height<=y+height;
  }
  
  /**
   * @return length*width
   */
  public double getArea() {return width*height;}
  
  /**
   * @return 0 if P is contained in the rectangle, the distance to the nearest side if P lies
   * beside it, otherwise the distance to the nearest corner
   */
  public double distance(DPoint P) {
    // The four side cases need the point within the side's span on the other axis; everything else
    // falls to the nearest corner.
    if(contains(P)) return 0;
    else if(P.x<x && y<=P.y && P.y<=y+height) return x-P.x;
    else if(x+width<P.x && y<=P.y && P.y<=y+height) return P.x-x-width;
    else if(P.y<y && x<=P.x && P.x<=x+width) return y-P.y;
    else if(y+height<P.y && x<=P.x && P.x<=x+width) return P.y-y-height;
    else return Math.min(P.distance(SWcorner()), Math.min(P.distance(SEcorner()), Math.min(P.distance(NWcorner()), P.distance(NEcorner()))));
  }
  

  /**
   * determines if this rectangle has a nonzero intersection area with another rectangle.
   * This will not return true for meeting boundaries.
   */
  public boolean intersects(DRectangle r){
    // Strict on every side: rectangles that only share an edge or a corner do not intersect, which
    // differs from contains, where edges count.
    return !(r.x+r.width<=x || r.y+r.height<=y || r.x>=x+width || r.y>=y+height);
  }
  
  /**
   * Finds intersection of two rectangles and returns the intersction as a rectangle
   */
  public DRectangle intersection(DRectangle r){
    // When the rectangles do not overlap, xr-xl or yr-yl goes negative, so the result has a
    // negative width or height rather than being empty; call intersects first if that matters.
    double xl = Math.max(x, r.x);
    double xr = Math.min(x+width, r.x+r.width);
    double yl = Math.max(y, r.y);
    double yr = Math.min(y+height, r.y+r.height);
    return (new DRectangle(xl, yl, xr-xl, yr-yl));
  }
    
  /**
   * @return the smallest rectangle containing both this rectangle and R
   */
  public DRectangle union (DRectangle R){
    // Takes the outermost edges on each axis; e.g. (0,0,1,1) and (2,3,1,1) give (0,0,3,4).
    double xl = Math.min(x, R.x);
    double xr = Math.max(x+width, R.x+R.width);
    double yl = Math.min(y, R.y);
    double yr = Math.max(y+height, R.y+R.height);
    return(new DRectangle(xl, yl, xr-xl, yr-yl));
  }
  
  /**
   * @return the remnant of this rectangle that does not intersect with R.  If R intersects this rectangle, 
   * R is in fact subtracted from one side.
   */
  public DRectangle complement (DRectangle R){
    // dx and dy are the differences in size between this rectangle and R; whichever axis differs
    // more in absolute value is the one the remnant is cut along.
    double LLx=x, LLy=y, dx=width-R.width, dy=height-R.height;
    
    // Cutting across x keeps the full height; the remnant then starts at R's east edge when the
    // west sides are nearer each other than the east sides, otherwise it keeps this rectangle's
    // west side.
    if (Math.abs(dx)> Math.abs(dy)){
      dy = height;
      if ( Math.abs(x - R.x) < Math.abs(R.x+R.width-x-width)) 
        LLx = R.x+R.width;
    }
    else{
      // Same rule on the y axis: full width is kept, and the remnant starts at R's north edge when
      // the south sides are the nearer pair.
      dx=width;
      if ( Math.abs(y - R.y) < Math.abs(R.y+R.height-y-height)) 
        LLy = R.y+R.height;
    }
    return(new DRectangle(LLx, LLy, dx, dy));
  }
  
  /** 
   * Dump this rectangle into the format for StreetMister.  The format is 
   * "rectangle WESTx SOUTHy EASTx NORTHy "
   */
  public String toASCII() {
    // Writes the east and north edges, not width and height, so a reader must subtract to recover
    // the size.
    return "rectangle " + x + " "+ y + " " + (x+width) +" "+ (y+height)+ " " ;
  }

  
  /**
   * returns representation invariant only
   */
  public String toString(){
    return getClass().getName()+"[x="+x+",y="+y+",width="+width+",height="+height+"]";
  }
}
