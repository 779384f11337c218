package PriveRel;

/**
 * A point or vector in three dimensions, used for points on the unit sphere and for the
 * normals of great-circle planes.
 */
public class Point3d {
  public double x, y, z;

  public Point3d(double _x, double _y, double _z){
    x = _x;
    y = _y;
    z = _z;
  }

  /**
   * Cross product of the unit vectors of a and b: the normal of the great circle through them.
   */
  public Point3d(DSPoint a, DSPoint b){
    this(a.ConvertLongLat2P3d(), b.ConvertLongLat2P3d());
  }

  /**
   * Cross product a x b.
   */
  public Point3d(Point3d a, Point3d b){
    this(a.y*b.z-a.z*b.y, a.z*b.x-a.x*b.z, a.x*b.y-a.y*b.x);
  }

  /**
   * Scales this point in place to unit length.
   */
  public void Normalize(){
    double d = Math.sqrt(x*x+y*y+z*z);
    x/=d;
    y/=d;
    z/=d;
  }

  /**
   * @return a new point on the opposite side of the origin
   */
  public Point3d Negate(){return new Point3d(-x, -y, -z);}

  /**
   * @return straight-line distance to p
   */
  public double DistanceL2(Point3d p){
    return Math.sqrt((x-p.x)*(x-p.x)+(y-p.y)*(y-p.y)+(z-p.z)*(z-p.z));
  }

  /**
   * Inverse of DSPoint.ConvertLongLat2XYZ, with Z as the 'north'.
   * @return a new spherical point, longitude in [-180,180] and latitude in degrees
   */
  public DSPoint convertXYZ2LatLong(){
    return new DSPoint(Math.atan2(y, x)*DSPoint.kDegreesPerRadian,
                       Math.atan2(z, Math.sqrt(x*x+y*y))*DSPoint.kDegreesPerRadian);
  }
}
