package PriveRel;

import java.awt.Color;
import java.util.Vector;

/**
 * Represents a line on the sphere, where DPoints that represent the ends are defined using
 * spherical coordinates, specifically latitude-longitude.  
 */
public final class DSLine extends Drawable implements Distancable{
  /** endpoints of the line in latitude-longitude coordinates. */
  public DSPoint p1;
  public DSPoint p2;

  /**
   * The spherical straight line is represented by possibly many DLine line segments, which are
   * the pieces inserted into sphere-modelled cells based on colliding with rectangles.
   */
  DLine[] interpolation;
  
  /**
   * Used for collision detection.
   */
  DRectangle box;
  
  /**
   * Cached hash of the endpoints, the same in either order.
   */
  int hashCode;
  public int hashCode() {return hashCode;}
  
  /**
   * In order for sphere-modelled line to benefit from the cellular topology, the line is 
   * divided into many short segments.  This returns those segments.
   */
  public DLine[] getInterpolation() {return interpolation;} 
  

  /**
   * Constructor accepting a DRectangle as the arguments instead of two DPoints.  
   * The rectangle is interpreted in the planar way, that the X coordinates are longitude and y are latitude.
   */
  public DSLine(DRectangle r){
    this(new DSPoint(r.x, r.y), new DSPoint(r.x+r.width, r.y+r.height));
  } 
  
  /**
   * This constructor accepts two DPoint inputs and interprets them as latitude-longitude representations.  
   * This line objects can be inserted into the tree-like structures, but it is much more efficient 
   * to insert the component lines.
   * @param _p1 first endpoint
   * @param _p2 second endpoint
   */
  public DSLine(DPoint _p1, DPoint _p2){
    p1 = new DSPoint(_p1);
    p2 = new DSPoint(_p2);
    DSPoint[] p = {p1, p2};
    interpolation = SphericalExpand(p);
    if(interpolation.length > 0){
      // The box is the union of the boxes of all interpolation segments, so a line split at the
      // 180 meridian gets a box spanning the whole pieces rather than only its endpoints.
      box = new DRectangle(interpolation[0].p1, interpolation[0].p2);
      for(int i=1; i<interpolation.length; i++){
        box = box.union(new DRectangle(interpolation[i].p1, interpolation[i].p2));
      }
    }
    else box = new DRectangle(_p1, _p2);
    // The hash is computed once from the endpoints; p1 and p2 are public, so reassigning them
    // afterwards leaves hashCode, box and interpolation stale.
    hashCode = p1.hashCode()+p2.hashCode();
  }
  
  /**
   * a convenient constructor that is fully specified with four numbers.
   * @param x1
   * @param y1
   * @param x2
   * @param y2
   */
  public DSLine(double x1, double y1, double x2, double y2){
    this(new DSPoint(x1, y1), new DSPoint(x2, y2));
  }

  /**
   * The line is a polygon with just two corners.
   */
  public int Size() {return 2;}

  /**
   * Bounding box of the interpolation segments.
   */
  public DRectangle bbox() {return box;}

  /**
   * Inherited canonically
   */
  public boolean intersects(DRectangle r){  
    return box.intersects(r);
  }
  
  /**
   * Tests whether two great-circle arcs cross, by checking whether either intersection point
   * of their great circles lies on both arcs.
   */
  public boolean intersects(DSLine l){
    DSPoint A1=p1, A2=p2, B1=l.p1, B2=l.p2;
    // a1 and a2 are built from endpoint pairs and then combined, and a is normalised onto the
    // sphere as a candidate crossing point; its negation below is the other candidate.
    Point3d a1 = new Point3d(A1, A2);
    Point3d a2 = new Point3d(B1, B2);
    Point3d a = new Point3d(a1, a2);
    a.Normalize();
    double   d11 = A1.ConvertLongLat2P3d().DistanceL2(a),
             d12 = A2.ConvertLongLat2P3d().DistanceL2(a),
             m1 = A1.DistanceL2(A2),
             d21 = B1.ConvertLongLat2P3d().DistanceL2(a),
             d22 = B2.ConvertLongLat2P3d().DistanceL2(a),
             m2 = B1.DistanceL2(B2);
    // A point strictly inside an arc sees the endpoints at an obtuse angle, so the squared chord
    // lengths add up to less than the squared span; endpoints themselves fail this strict test.
    if(d11*d11+d12*d12 < m1*m1){
      if(d21*d21+d22*d22 < m2*m2){
        return true;
      }
    }
    // Both antipodal candidates must be tried, since only one of them can lie on the arcs.
    a = a.Negate();
    d11 = A1.ConvertLongLat2P3d().DistanceL2(a);
    d12 = A2.ConvertLongLat2P3d().DistanceL2(a);
    if(d11*d11+d12*d12 < m1*m1){
      d21 = B1.ConvertLongLat2P3d().DistanceL2(a);
      d22 = B2.ConvertLongLat2P3d().DistanceL2(a);
      if(d21*d21+d22*d22 < m2*m2){
        return true;
      }
    }
    return false;
  }
  
  /**
   * The spherical sphere-modelled line cannot be reliably drawn directly based on latitude-longitude coordinates.  
   * This is because the user may care to view a span of the surface that is large and may wrap.  Lines are drawn 
   * by drawing the component straight line segments that were created upon construction.
   */
  public void draw(CoordSystem CS, int  radius, Color color){
    if(color== null) return;
    for(int i=0; i<interpolation.length; i++)
      CS.drawLine(interpolation[i], radius, color );
  }
  
  /**
   * equality of endpoints, in either order, implies equality of the lines.
   */
  public boolean equals(Object l){
    if(!(l instanceof DSLine)) return false;
    DSLine ll = (DSLine)l;
    // Endpoint order does not matter for equality, nor for hashCode.
    if(ll.p1.equals(p1) && ll.p2.equals(p2)) return true;
    if(ll.p1.equals(p2) && ll.p2.equals(p1)) return true;
    return false;
  }
  
  /**
   * line and polygon structures should only be inserted into the topology as their component DLine segments.
   * @return false always.
   */
  public boolean isAreal() {return false;}

  /**
   * SphericalLine is a line between points on the spherical surface, so necessarily to be reliable, the coordinates of 
   * the generators are in latitude-longitude.
   */
  public boolean isSpherical() {return true;}

  /**
   * @return the distance between the two endpoints, which should be quite meaningful to the user.
   */
  public double length(){return p1.distance(p2);}

  /**
   * Nothing fancy here.
   */
  public String toString(){return "DSLine: ["+p1.toString()+", "+p2.toString()+"]";}

  /**
   * Print some information about the line to StreetMister format.
   */
  public String toASCII() {
    return "sline " + p1.x +" "+ p1.y +" "+ p2.x +" "+ p2.y +" ";
  }
  
  /** 
   * Vector utility function to find length of a 3-vector.
   */
  private static double Length(double [] v){return Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);}
    
  /** 
   * Expands the input spherical line segments as a closed loop.  The input must not contain jumps, i.e. the spherical 
   * points are ordered and represent a line of well defined samples, at least 3.
   */
  static DLine[] ClosedSphericalExpand(DSPoint[] pp){
    // Fewer than three points cannot form a loop, and null is returned rather than an empty array.
    // The first point is appended again to close it.
    if(pp.length<3) return null;
    DSPoint PP[] = new DSPoint[pp.length+1];
    System.arraycopy(pp, 0, PP, 0, pp.length);
    PP[pp.length] = pp[0];
    return SphericalExpand(PP);
  }  
  
  /**
   * adds a spherical line to the vector of line segments, bisecting it until each piece is short enough
   * to represent the spherical nature of the line.
   * @param P1 start point
   * @param P2 end point
   */
  static void SphericalExpandSegmentNoCrossing(DSPoint P1, DSPoint P2, Vector l){
    double xyz1[] = P1.ConvertLongLat2XYZ();
    double xyz2[] = P2.ConvertLongLat2XYZ();
    double diff[] = { xyz2[0]-xyz1[0],
                      xyz2[1]-xyz1[1],
                      xyz2[2]-xyz1[2] };
    // The allowed chord length grows away from the poles: blim is 0.001 plus one tenth of the
    // angle from the pole, so segments near a pole are cut finer.
    double blim = Math.min(Math.abs(xyz2[2]), Math.abs(xyz1[2]));
    blim = 1./1000. +  Math.acos(blim)/10.;
    if(Length(diff) < blim){
      l.add(new DLine(P1.x, P1.y, P2.x, P2.y));
      return;
    }
    //if no crossing and insufficiently fine, bisect and recurse
    Point3d p3d = new Point3d( (xyz1[0]+xyz2[0])/2., (xyz1[1]+xyz2[1])/2., (xyz1[2]+xyz2[2])/2.);
    p3d.Normalize();
    DSPoint P3 = p3d.convertXYZ2LatLong();
    SphericalExpandSegmentNoCrossing(P1, P3, l);
    SphericalExpandSegmentNoCrossing(P3, P2, l);
  }
  
  /**
   * Adds a spherical line segment to the vector of line segments. This implements test for going through the 180 longitude.
   */
  static void SphericalExpandSegment(DSPoint P1, DSPoint P2, Vector l){
    //if one end is exactly on the 180 meridian, give it the sign of the other end
    if(P2.x < 0){ if(P1.x == 180) P1.x = -180;}
    else {if(P1.x == -180) P1.x=180; }
    // The endpoints are mutated in place, so a caller's point on the meridian may come back with
    // its sign flipped.
    if(P1.x < 0){if(P2.x == 180) P2.x = -180; }
    else {if(P2.x == -180) P2.x = 180; }
    // Only endpoints with opposite longitude signs can cross the 180 meridian; a crossing of the 0
    // meridian fails the OnArc test below and goes straight through.
    if (P1.x*P2.x<0){
      Point3d p3d = new Point3d(P1, P2);
      //point on the 180 meridian (y=0, x<0) lying on the great circle with normal p3d
      double x = -Math.sqrt(p3d.z*p3d.z/(p3d.x*p3d.x+p3d.z*p3d.z));
      double y = 0;
      // A plane normal with z equal to zero divides by zero here.
      double z = -p3d.x*x/p3d.z;
      Point3d p = new Point3d(x, y, z);
      DSPoint P3 = p.convertXYZ2LatLong();
      if(OnArc(p, P1, P2)){
        // The crossing point is given +180 on the P1 side and -180 on the P2 side, so neither
        // piece jumps across the map.
        if (P1.x>=0) P3.x = 180; //the intersection point takes east (+) or west(-) 180 longitude depending on the input points
        else P3.x = -180;
        SphericalExpandSegmentNoCrossing(P1, P3, l);
        if (P2.x>=0) P3.x = 180;
        else P3.x = -180;
        SphericalExpandSegmentNoCrossing(P3, P2, l);
        return;
      }
    }
    SphericalExpandSegmentNoCrossing(P1, P2, l);
  }
  
  /**
   * Converts endpoints to a polyline constructed of DLine objects to reasonable approximation
   * The input must not contain jumps, i.e. the spherical points are ordered and represents 
   * a line of well defined samples. Test is done for crossing 180/-180 meridian.
   */
  static DLine[] SphericalExpand(DSPoint [] P){
    // Fewer than two points gives null, not an empty array; callers that use length must check.
    if(P.length < 2) return null;
    java.util.Vector VectorOfLines = new java.util.Vector();
    for(int i=1; i<P.length ; i++){
      //spherical line from P[i-1] to P[i] might cross the 180 longitude, 
      //and must be broken into a possibly degenerate segment, such as which would occur when a point is exactly on the plane.
      SphericalExpandSegment(P[i-1], P[i], VectorOfLines);
    }
    //now VectorOfLines contains a list of line segments that represent a reasonable approximation to the line using great circle arcs.
    DLine [] returnValue = new DLine[VectorOfLines.size()];
    for(int i=0; i<VectorOfLines.size(); i++)
      returnValue[i] = (DLine)VectorOfLines.elementAt(i);
    return returnValue;
  }
  
  /**
   * @return true if the input point lies on the interior of this sphere-modelled line.
   */
  public boolean intersects(DSPoint p){return OnArc(p);}
  
  /**
   * @return true if the input point lies on the interior of this sphere-modelled line.
   */
  public boolean intersects(Point3d p){return OnArc(p);}
  
  /**
   * @return true if p lies on the arc between p1 and p2.
   */
  public boolean OnArc(DSPoint p){
    double 
    d1 = p.DistanceL2(p1),
    d2 = p.DistanceL2(p2),
    m1 = p1.DistanceL2(p2);
    if(d1*d1+d2*d2<m1*m1) return true;
    return false;
  }
  
  /**
   * @return true if A lies on the arc between B and C.
   */
  static boolean OnArc(Point3d A, DSPoint B, DSPoint C){
    double 
    d1 = A.DistanceL2(B.ConvertLongLat2P3d()),
    d2 = A.DistanceL2(C.ConvertLongLat2P3d()),
    m1 = B.DistanceL2(C);
    if(d1*d1+d2*d2<m1*m1) return true;
    return false;
  }

  /**
   * assumes that this point is on the sphere.
   */
  public boolean OnArc(Point3d p){
    double 
    d1 = p.DistanceL2(p1.ConvertLongLat2P3d()),
    d2 = p.DistanceL2(p2.ConvertLongLat2P3d()),
    m1 = p1.DistanceL2(p2);
    if(d1*d1+d2*d2<m1*m1){
      return true;
    }
    return false;
  }

}
