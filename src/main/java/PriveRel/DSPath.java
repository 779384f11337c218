package PriveRel;

import java.util.Vector;

/**
 * A spherical path: an open polyline stored as a polygon that runs through the points
 * forward and then back in reverse order.
 */
public class DSPath extends DSPolygon{
  /**
   * Just like DSPolygon
   */
  public DSPath(){}
  
  /**
   * Just like DSPolygon
   * @param P
   */
  public DSPath(Vector P){super(P);}

  /**
   * Just like DSPolygon
   * @param P
   */
  public DSPath(DPoint[] P){super(P);}
  
  /**
   * Takes the input points and creates two copies of the vertex list, one forward and the other in reverse order.
   */
  protected void init(DSPoint[] p0){
    // Point i is stored at both i and length-1-i, so the closed polygon runs out along the path
    // and back again; e.g. A,B,C becomes A,B,C,C,B,A.
    DSPoint[] P=new DSPoint[p0.length*2];
    for(int i=0; i<p0.length; i++) 
      P[i] = P[P.length-i-1] = p0[i];
    super.init(P);
  }
  /**
   * ASCII format listing the forward half of the vertices.
   */
  public String toASCII(){
    String s = "spath ";
    // Only the first half is written, since the second half repeats it in reverse.
    for (int i=0; i< Size()/2 ; i++) s+=(vertex(i).x + " " + vertex(i).y + " ");
    return s+" ";
  }
  
}
