package PriveRel;

/**
 * A point on the sphere given as longitude (x) and latitude (y) in degrees.
 */
public class DSPoint extends DPoint{
  /**
   * Degrees in one radian, 180 divided by pi.
   */
  final static double kDegreesPerRadian = 57.29577951308232;

  public DSPoint(DPoint D){super(D.x, D.y);}
  /**
   * Longitude and latitude in degrees.
   */
  public DSPoint (double _x, double _y){
    super(_x, _y);
  }
  
  /**
   * Euclidean unit vector for the given longitude (azimuth) and latitude, both in degrees.
   */
  private double[] SetAzimuth(double azimuth, double zenith){
    double v[] = { Math.cos(azimuth/kDegreesPerRadian)*Math.cos(zenith/kDegreesPerRadian),
                   Math.sin(azimuth/kDegreesPerRadian)*Math.cos(zenith/kDegreesPerRadian),
                   Math.sin(zenith/kDegreesPerRadian) };
    return v;}
  
  /**
   * @param p other point
   * @return straight-line (chord) distance between the two points on the unit sphere
   */
  protected double DistanceL2(DSPoint p){
    // Both points become unit vectors, so the result is a chord length from 0 to 2.
    double v1[] = SetAzimuth(x, y);
    double v2[] = SetAzimuth(p.x, p.y);
    double v3[] = new double[3];
    for(int i = 0; i<3; i++)
      v3[i] = v1[i]-v2[i];
    return Math.sqrt(v3[0]*v3[0]+v3[1]*v3[1]+v3[2]*v3[2]);
  }
  
  /**
   * Scales v in place to unit length.
   * @param v 3-vector
   * @return v
   */
  private double[] Normalize(double v[]){
    double d = Math.sqrt(v[0]*v[0]+v[1]*v[1]+v[2]*v[2]);
    v[0]/=d;
    v[1]/=d;
    v[2]/=d;
    return v;
  }

  /**
   * Coordinates are spherical.
   */
  public boolean isSpherical() {return true;}
  /**
   * @return a unit vector for this point, with Z acting as the 'north'.
   */
  protected double[] ConvertLongLat2XYZ() {
    //latitude is the inclination from the X-Y plane, longitude the azimuth on the X-Y plane measured from X-axis  
    double [] v = new double[3];
    v[0] = Math.cos(x/kDegreesPerRadian)*Math.cos(y/kDegreesPerRadian);
    v[1] = Math.sin(x/kDegreesPerRadian)*Math.cos(y/kDegreesPerRadian);
    v[2] = Math.sin(y/kDegreesPerRadian);
    // The vector is already of unit length; normalising only trims rounding error.
    return Normalize(v);
  }
  
  /**
   * @return point in XYZ double precision coordinate system
   */
  public Point3d ConvertLongLat2P3d(){
    double [] xyz = ConvertLongLat2XYZ();
    return new Point3d(xyz[0], xyz[1], xyz[2]);
  }
  
  /** 
   * Great-circle distance to another point on the sphere, using a radius of 3963.
   */
  public double distance(DSPoint Q) {
    // The chord c spans the angle 2·asin(c/2); multiplied by 3963 to scale the angle to that
    // radius. A chord of 2, antipodal points, gives pi·3963.
    return 2.0 * Math.asin( DistanceL2(Q)/2.0 ) * 3963;
  }

  /**
   * @return ASCII format.
   */
  public String toASCII(){return "spoint "+x+" "+y+" ";}

  /** 
   * @return the representative numbers
   */
  public String toString() {
    return "DSPoint: ["+x+", "+y+"];";
  }

}
