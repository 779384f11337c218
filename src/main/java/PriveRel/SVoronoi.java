package PriveRel;

import java.util.StringTokenizer;

/**
 * Builds Voronoi edges for long/lat points on the unit sphere and returns them as plane segments.
 * Everything happens in the constructor, so getLines is ready as soon as the object exists.
 */
public class SVoronoi {
/**
 * Accuracy is capped at max_acc decimal digits and set dif_acc digits finer than the most precise
 * input coordinate.
 */
static final int max_acc=5, dif_acc=2;
int accuracy;
double min_diff,input_diff;
DSLine lines[]=null;
DSPoint points[]=null;
int pointCount;
double xmin,xmax,ymin,ymax;

  public SVoronoi(DSPoint pp[], DRectangle r) {
    // The SW corner gives the minimum bounds and the NE corner the maximum bounds.
    this(pp, r.SWcorner().x,r.NEcorner().x,r.SWcorner().y,r.NEcorner().y);
  }

  public SVoronoi(DSPoint pp[], double xlo,double xhi,double ylo,double yhi) {
    xmin=xlo;
    xmax=xhi;
    ymin=ylo;
    ymax=yhi;
    // This must run before find_Valids, because the duplicate-point test reads input_diff.
    set_Accuracy(pp);
    points=find_Valids(pp);
    pointCount=points.length;
    calculate_Voronoi();
  }

  /**
   * Counts fractional digits from Double.toString. For inputs 12.25 and 3.5 the count is 2, so
   * accuracy is 4, min_diff is 0.001 and input_diff is 0.1. A whole number like 3.0 counts as one
   * digit.
   */
  private void set_Accuracy(DSPoint pp[]) {
    int max_dig_acc;
    int guess_acc;
    String StrX,StringAccu;
    StringTokenizer stok;

    max_dig_acc=0;
    for (int i=0; i<pp.length; i++) {
      StrX=Double.toString(pp[i].x);
      stok=new StringTokenizer(StrX,".");
      if (stok.countTokens()>1) {
        stok.nextToken();
        StringAccu=stok.nextToken();
        if (StringAccu.length()>max_dig_acc)
	  max_dig_acc=StringAccu.length();
        }
      StrX=Double.toString(pp[i].y);
      stok=new StringTokenizer(StrX,".");
      if (stok.countTokens()>1) {
        stok.nextToken();
        StringAccu=stok.nextToken();
        if (StringAccu.length()>max_dig_acc)
	  max_dig_acc=StringAccu.length();
        }
    }
    guess_acc=max_dig_acc+dif_acc;

    if (guess_acc>max_acc)
       guess_acc=max_acc;
    accuracy=guess_acc;
    
    min_diff=Math.pow(0.1,accuracy-1);
    input_diff=Math.pow(0.1,accuracy-dif_acc-1);
  }

  /**
   * Values closer than min_diff count as equal. A difference of exactly min_diff does not.
   */
  private boolean values_Too_Close(double a,double b) {
    if (Math.abs(a-b)>=min_diff)
       return(false);
    else
       return(true);
  }

  private boolean inputs_Too_Close(double a,double b) {
    if (Math.abs(a-b)>=input_diff)
       return(false);
    else
       return(true);
  }

  private boolean valid_Point(DSPoint P) {
    if ((xmin<=P.x)  &&  (xmax>=P.x)  &&  (ymin<=P.y)  &&  (ymax>=P.y))
       return(true);
    else
       return(false);
  }

  /**
   * Returns true when either endpoint lies outside the window. prune_Lines drops such a segment
   * whole and never shortens it.
   */
  private boolean clip_To_Window(DSLine L) {
    double p1x,p1y,p2x,p2y;
    p1x=L.p1.x;
    p1y=L.p1.y;
    p2x=L.p2.x;
    p2y=L.p2.y;
    if (p1x<xmin) return(true);
    if (p1x>xmax) return(true);
    if (p1y<ymin) return(true);
    if (p1y>ymax) return(true);
    if (p2x<xmin) return(true);
    if (p2x>xmax) return(true);
    if (p2y<ymin) return(true);
    if (p2y>ymax) return(true);
    return(false);
  }

  /**
   * Drops a point if any later point is within input_diff in both x and y, so the last of each
   * close group survives. Both passes must use the same test, or the array size and the fill count
   * will disagree.
   */
  private DSPoint[] eliminate_Duplicate_Points(DSPoint d[]) {
    DSPoint itemp[];
    int i,j,k,cnt;
    boolean badpt;
    if (d.length<=1) return(d);
    cnt=0;
    for (i=0; i<d.length; i++) {
      badpt=false;
      for (j=i+1; j<d.length; j++)
        if (inputs_Too_Close(d[i].x,d[j].x) && inputs_Too_Close(d[i].y,d[j].y))
           badpt=true;
      if (!badpt) cnt++;
    }
    itemp=new DSPoint[cnt];
    k=0;
    for (i=0; i<d.length; i++) {
      badpt=false;
      for (j=i+1; j<d.length; j++)
        if (inputs_Too_Close(d[i].x,d[j].x) && inputs_Too_Close(d[i].y,d[j].y))
           badpt=true;
      if (!badpt) {
        itemp[k]=d[i];
        k++;
        }
    }
    return(itemp);
  }

  /**
   * Compares p1 with p1 and p2 with p2 only, so a segment stored in reverse is not treated as a
   * duplicate.
   */
  private DSLine[] eliminate_Duplicate_Lines(DSLine d[]) {
    DSLine itemp[];
    int i,j,k,cnt;
    boolean badpt;
    if (d.length<=1) return(d);
    cnt=0;
    for (i=0; i<d.length; i++) {
      badpt=false;
      for (j=i+1; j<d.length; j++)
        if (values_Too_Close(d[i].p1.x,d[j].p1.x) && values_Too_Close(d[i].p1.y,d[j].p1.y)
         && values_Too_Close(d[i].p2.x,d[j].p2.x) && values_Too_Close(d[i].p2.y,d[j].p2.y))
           badpt=true;
      if (!badpt) cnt++;
    }
    itemp=new DSLine[cnt];
    k=0;
    for (i=0; i<d.length; i++) {
      badpt=false;
      for (j=i+1; j<d.length; j++)
        if (values_Too_Close(d[i].p1.x,d[j].p1.x) && values_Too_Close(d[i].p1.y,d[j].p1.y)
         && values_Too_Close(d[i].p2.x,d[j].p2.x) && values_Too_Close(d[i].p2.y,d[j].p2.y))
           badpt=true;
      if (!badpt) {
        itemp[k]=d[i];
        k++;
        }
    }
    return(itemp);
  }

  private DSPoint[] find_Valids(DSPoint pp[]) {
    int i,k;
    DSPoint ppvalid[];

    // An empty or inverted window yields no points, which later gives no lines.
    if (xmin>=xmax || ymin>=ymax) {
      return(new DSPoint[0]);
      }

    k=0;
    for (i=0; i<pp.length; i++)
      if (valid_Point(pp[i])) k++;
    
    ppvalid=new DSPoint[k];
    k=0;
    // Window bounds are inclusive.
    for (i=0; i<pp.length; i++)
      if (valid_Point(pp[i])) {
        ppvalid[k]=pp[i];
        k++;
        }
    return(eliminate_Duplicate_Points(ppvalid));
  }

  /**
   * Rounds in place to accuracy decimals. With accuracy 4, 1.234567 becomes 1.2346.
   */
  private DSLine[] trim_Double(DSLine L[]) {
    for (int i=0; i<L.length; i++) {
      L[i].p1.x=Math.round(L[i].p1.x*Math.pow(10,accuracy))/Math.pow(10,accuracy);
      L[i].p1.y=Math.round(L[i].p1.y*Math.pow(10,accuracy))/Math.pow(10,accuracy);
      L[i].p2.x=Math.round(L[i].p2.x*Math.pow(10,accuracy))/Math.pow(10,accuracy);
      L[i].p2.y=Math.round(L[i].p2.y*Math.pow(10,accuracy))/Math.pow(10,accuracy);
      }
    
    return(L);
  }

  /**
   * Skips null entries, near-zero-length segments and segments reaching outside the window.
   * Rounding comes before duplicate removal so that nearly equal segments compare equal.
   */
  private DSLine[] prune_Lines(DSLine L[]) {
    DSLine temp[];
    int i,k;
    k=0;
    for (i=0; i<L.length; i++) {
      if (L[i]!=null) {
        if (values_Too_Close(L[i].p1.x,L[i].p2.x) && values_Too_Close(L[i].p1.y,L[i].p2.y))
	   ;
        else if (clip_To_Window(L[i]))
	   ;
        else
	   k++;
        }
      }
    temp=new DSLine[k];
    k=0;
    for (i=0; i<L.length; i++) {
      if (L[i]!=null) {
        if (values_Too_Close(L[i].p1.x,L[i].p2.x) && values_Too_Close(L[i].p1.y,L[i].p2.y))
	   ;
        else if (clip_To_Window(L[i]))
	   ;
        else {
          temp[k]=L[i];
          k++;
          }
        }
      }
    temp=trim_Double(temp);
    temp=eliminate_Duplicate_Lines(temp);
    return(temp);
  }


  class Unit_Sphere_Arc {
    /*
    The plane of a great circle in three dimensions: Ax+By+Cz=0.
    The line on the sphere surface:  the great circle whose normal
    vector is <A B C> and the part of that great circle which is
    between p1 and p2.
    The point "mp" is added to make visualization of the arc's
    path easier (on non-convex arcs).
    */
    Point3d p1=null;
    Point3d p2=null;
    Point3d mp=null;
    double A,B,C;
    
    Point3d get_Normal() {
      return(new Point3d(A, B, C));
    }

    /**
     * Returns where the line through t and u crosses this arc's plane. linepos is 0 at t and 1 at
     * u. For the plane z=0 with t=(1,0,1) and u=(1,0,-1), linepos is 0.5 and the result is
     * (1,0,0).
     */
    Point3d get_Intersection(Point3d t, Point3d u) {
      double linepos,denom1;

      denom1=A*(t.x-u.x)+B*(t.y-u.y)+C*(t.z-u.z);
      linepos=(A*t.x+B*t.y+C*t.z)/denom1;
      return(new Point3d(t.x+linepos*(u.x-t.x),t.y+linepos*(u.y-t.y),t.z+linepos*(u.z-t.z)));
    }



    Unit_Sphere_Arc(Point3d p1,Point3d p2) {
      Point3d sp;
      sp=new Point3d(p1,p2);
      sp.Normalize();
      A=sp.x;
      B=sp.y;
      C=sp.z;
    }

    Unit_Sphere_Arc(double ax,double ay,double az) {
      Point3d sp;
      sp=new Point3d(ax,ay,az);
      sp.Normalize();
      A=sp.x;
      B=sp.y;
      C=sp.z;
    }
  }


  private Point3d[] convert_To_Unit_Sphere() {
  /* Returns an array of 3D unit sphere points corresponding to
     the input 2D point set.
  */
    Point3d p3d[];
    p3d=new Point3d[pointCount];
    for (int i=0; i<pointCount; i++)
      p3d[i]=points[i].ConvertLongLat2P3d();
    return(p3d);
  }


  /**
   * Arcs live at index i*pointCount+j with j>i. Both passes must skip and split the same arcs, so
   * that cnt matches kk.
   */
  private DSLine[] convert_To_Plane(Unit_Sphere_Arc Us_Arc[]) {
    Point3d tp3d, origin3d;
    DSLine L[];
    int i,j,kk,cnt;
    int idx;
 
    origin3d=new Point3d(0,0,0);

    cnt=0;
    for (i=0; i<pointCount; i++) {
      idx=i*pointCount+i+1;
      for (j=i+1; j<pointCount; j++) {
        if (values_Too_Close(Us_Arc[idx].p1.x,Us_Arc[idx].p2.x) && values_Too_Close(Us_Arc[idx].p1.y,Us_Arc[idx].p2.y) &&
          values_Too_Close(Us_Arc[idx].p1.z,Us_Arc[idx].p2.z)) {
          // a degenerate arc with p1=p2, so skip
          }
	else {
	  tp3d=new Point3d((Us_Arc[idx].p1.x+Us_Arc[idx].p2.x)/2.0,(Us_Arc[idx].p1.y+Us_Arc[idx].p2.y)/2.0,(Us_Arc[idx].p1.z+Us_Arc[idx].p2.z)/2.0);
	  // Antipodal endpoints do not say which half circle is meant, so the arc is drawn as two
	  // segments that pass through mp.
	  if (values_Too_Close(tp3d.DistanceL2(origin3d),0)) cnt+=2;
	  else cnt++;
	  }
        idx++;
        }
      }
    L=new DSLine[cnt];

    kk=0;
    for (i=0; i<pointCount; i++) {
      idx=i*pointCount+i+1;
      for (j=i+1; j<pointCount; j++) {
        if (values_Too_Close(Us_Arc[idx].p1.x,Us_Arc[idx].p2.x) && values_Too_Close(Us_Arc[idx].p1.y,Us_Arc[idx].p2.y) &&
          values_Too_Close(Us_Arc[idx].p1.z,Us_Arc[idx].p2.z)) {
          }
	else {
	  tp3d=new Point3d((Us_Arc[idx].p1.x+Us_Arc[idx].p2.x)/2.0,(Us_Arc[idx].p1.y+Us_Arc[idx].p2.y)/2.0,(Us_Arc[idx].p1.z+Us_Arc[idx].p2.z)/2.0);
	  if (values_Too_Close(tp3d.DistanceL2(origin3d),0)) {
	    L[kk]=new DSLine(Us_Arc[idx].p1.convertXYZ2LatLong(),Us_Arc[idx].mp.convertXYZ2LatLong());
	    kk++;
	    L[kk]=new DSLine(Us_Arc[idx].mp.convertXYZ2LatLong(),Us_Arc[idx].p2.convertXYZ2LatLong());
	    kk++;
	    }
	  else {
	    L[kk]=new DSLine(Us_Arc[idx].p1.convertXYZ2LatLong(),Us_Arc[idx].p2.convertXYZ2LatLong());
	    kk++;
	    }
	  }
        idx++;
        }
      }
    return(L);
  }



  /**
   * The arc starts with no endpoints. Only its plane, the bisector of t and p, is set here.
   */
  private Unit_Sphere_Arc calculate_Initial_Arc(Point3d t, Point3d p) {
    Point3d n3d,origin3d,midpt3d=null;
    Unit_Sphere_Arc A;
 
    origin3d=new Point3d(0,0,0);
    midpt3d=new Point3d((t.x+p.x)/2.0,(t.y+p.y)/2.0,(t.z+p.z)/2.0);

    if (values_Too_Close(midpt3d.DistanceL2(origin3d),0))
      /* The points are antipodal, so the bisecting great circle
         is the one whose normal is t.
      */
      A=new Unit_Sphere_Arc(t.x,t.y,t.z);
    else {
      n3d=new Point3d(t,p);
      n3d.Normalize();
      midpt3d.Normalize();
      A=new Unit_Sphere_Arc(midpt3d,n3d);
      }
    return(A);
  }

  private Unit_Sphere_Arc clip_Arc(Unit_Sphere_Arc Arc1,Unit_Sphere_Arc Arc2,Point3d GenPt3D) {
    Point3d IntPt;
    int ffcount;
    Unit_Sphere_Arc result;
    result=new Unit_Sphere_Arc(Arc1.A,Arc1.B,Arc1.C);
    result.p1=new Point3d(0,0,0);
    result.p2=new Point3d(0,0,0);
    result.mp=new Point3d(0,0,0);
    // A first clip turns the full circle into a half: p1 lies on both circles, p2 is its antipode,
    // and mp lies on the generating point's side.
    if (Arc1.p1==null) {
      // The arc has no endpoints yet: place them where its circle meets
      // the clipping circle, with mp on the generating point's side.
      result.p1=new Point3d(Arc2.get_Normal(), Arc1.get_Normal());
      result.p1.Normalize();
      result.p2=new Point3d(-(result.p1.x),-(result.p1.y),-(result.p1.z));
      result.mp=new Point3d(result.p1, Arc1.get_Normal());
      result.mp.Normalize();
      // A negative product means the two points lie on opposite sides of the clipping plane.
      if ((Arc2.A*GenPt3D.x+Arc2.B*GenPt3D.y+Arc2.C*GenPt3D.z)*(Arc2.A*result.mp.x+Arc2.B*result.mp.y+Arc2.C*result.mp.z)<0)
        result.mp=result.mp.Negate();
    }
    else
      if (values_Too_Close(Arc2.A*Arc1.p1.x+Arc2.B*Arc1.p1.y+Arc2.C*Arc1.p1.z,0) && values_Too_Close(Arc2.A*Arc1.p2.x+Arc2.B*Arc1.p2.y+Arc2.C*Arc1.p2.z,0)) {
        // In the rare case where an arc lies along the plane of Arc2, we must decide
	// whether to clip the arc by making it either all on or all off of the clipping
	// plane.
        if ((Arc2.A*GenPt3D.x+Arc2.B*GenPt3D.y+Arc2.C*GenPt3D.z)*(Arc2.A*Arc1.mp.x+Arc2.B*Arc1.mp.y+Arc2.C*Arc1.mp.z)<0) {
          // The arc lies on the wrong side, so it collapses to one point, which later steps skip
          // as degenerate.
          result.p2.x=result.p1.x;
          result.p2.y=result.p1.y;
          result.p2.z=result.p1.z;
          result.mp.x=result.p1.x;
          result.mp.y=result.p1.y;
          result.mp.z=result.p1.z;
          }
        else {
          return(Arc1);
          }
	}
      else {
        ffcount=0;
     	// Normalizing a point on the chord between two points of the great circle gives the circle
     	// point in that direction.
     	if ((Arc2.A*GenPt3D.x+Arc2.B*GenPt3D.y+Arc2.C*GenPt3D.z)*(Arc2.A*Arc1.p1.x+Arc2.B*Arc1.p1.y+Arc2.C*Arc1.p1.z)<0) {
    	// P1 is outside the valid region.  Clip.
	  ffcount++;
	  // first, detect if the arc's endpoints are antipodal
	  if (values_Too_Close(new Point3d((Arc1.p1.x+Arc1.p2.x)/2.0,(Arc1.p1.y+Arc1.p2.y)/2.0,(Arc1.p1.z+Arc1.p2.z)/2.0).DistanceL2(new Point3d(0,0,0)),0)) {
	    // For antipodal endpoints the chord p1-p2 passes through the origin, so the crossing is
	    // sought on the chord p1-mp. Length 1 means mp itself lies on the plane. Length above 1
	    // means the crossing lies on the mp-p2 chord.
	    IntPt=Arc2.get_Intersection(Arc1.p1,Arc1.mp);
	    if (values_Too_Close(IntPt.DistanceL2(new Point3d(0,0,0)),1))
	      result.p1=new Point3d(Arc1.mp.x, Arc1.mp.y, Arc1.mp.z);
	    else if (IntPt.DistanceL2(new Point3d(0,0,0))>1) {
              IntPt=Arc2.get_Intersection(Arc1.mp,Arc1.p2);
              IntPt.Normalize();
              result.p1=IntPt;
              }
	    else {  // assume new point is valid
              IntPt.Normalize();
              result.p1=IntPt;
	      }
	    }
          else {
	    IntPt=Arc2.get_Intersection(Arc1.p1,Arc1.p2);
            IntPt.Normalize();
            result.p1=IntPt;
	    }
        }
      else {
        result.p1.x=Arc1.p1.x;
        result.p1.y=Arc1.p1.y;
        result.p1.z=Arc1.p1.z;
        }
      
      if ((Arc2.A*GenPt3D.x+Arc2.B*GenPt3D.y+Arc2.C*GenPt3D.z)*(Arc2.A*Arc1.p2.x+Arc2.B*Arc1.p2.y+Arc2.C*Arc1.p2.z)<0) {
      	// P2 is outside the valid region.  Clip.
	// first, detect if the arc's endpoints are antipodal
	ffcount++;
	if (values_Too_Close(new Point3d((Arc1.p1.x+Arc1.p2.x)/2.0,(Arc1.p1.y+Arc1.p2.y)/2.0,(Arc1.p1.z+Arc1.p2.z)/2.0).DistanceL2(new Point3d(0,0,0)),0)) {
	  IntPt=Arc2.get_Intersection(Arc1.p1,Arc1.mp);
	  if (values_Too_Close(IntPt.DistanceL2(new Point3d(0,0,0)),1))
	    result.p2=new Point3d(Arc1.mp.x, Arc1.mp.y, Arc1.mp.z);
	  else if (IntPt.DistanceL2(new Point3d(0,0,0))>1) {
            IntPt=Arc2.get_Intersection(Arc1.mp,Arc1.p2);
            IntPt.Normalize();
            result.p2=IntPt;
            }
	  else {  // assume new point is valid
            IntPt.Normalize();
            result.p2=IntPt;
	    }

	  }
        else {
	  IntPt=Arc2.get_Intersection(Arc1.p1,Arc1.p2);
          IntPt.Normalize();
          result.p2=IntPt;
 	  }
        }
      else {
        result.p2.x=Arc1.p2.x;
        result.p2.y=Arc1.p2.y;
        result.p2.z=Arc1.p2.z;
        }
      // If neither endpoint is outside, Arc1 comes back unchanged, keeping its own mp.
      if (ffcount==0) return(Arc1);
      // If both endpoints were clipped to the same point, mp takes that point.
      if (values_Too_Close(result.p1.x,result.p2.x) && values_Too_Close(result.p1.y,result.p2.y) && values_Too_Close(result.p1.z,result.p2.z)) {
        result.mp.x=result.p1.x;
		result.mp.y=result.p1.y;
        result.mp.z=result.p1.z;
        }
      else {
        result.mp=new Point3d((result.p1.x+result.p2.x)/2.0,(result.p1.y+result.p2.y)/2.0,(result.p1.z+result.p2.z)/2.0);
        result.mp.Normalize();
        }
    }
    return(result);
  }

  /**
   * Two points divide the sphere along a full great circle. It is split into four segments between
   * r1, r2 and their antipodes, so no single segment spans half the circle.
   */
  private DSLine[] compute_Global_Divider(Unit_Sphere_Arc A) {
  // Based upon the arc's plane equation, compute four
  // points on the arc plane that lie on the unit sphere
  // and join them into the four segments of the dividing
  // great circle.
  
  DSLine L[];
  Point3d r1,r2,r3,r4;

  // With one component of the normal zero, its axis lies in the plane, and so does the
  // normal turned a quarter about that axis.
  if (values_Too_Close(A.A,0)) {
    r1=new Point3d(1, 0, 0);
    r2=new Point3d(0, A.C, -A.B);
    r3=new Point3d(-1, 0, 0);
    r4=new Point3d(0, -A.C, A.B);
    }
  else
    if (values_Too_Close(A.B,0)) {
      r1=new Point3d(0, 1, 0);
      r2=new Point3d(A.C, 0, -A.A);
      r3=new Point3d(0, -1, 0);
      r4=new Point3d(-A.C, 0, A.A);
      }
    else
      if (values_Too_Close(A.C,0)) {
        r1=new Point3d(0, 0, 1);
        r2=new Point3d(A.B, -A.A, 0);
        r3=new Point3d(0, 0, -1);
        r4=new Point3d(-A.B, A.A, 0);
	}
      else {
        // r1 is the plane point with z=0 and r2 the point with y=0. For A=B=C, temp is 0.5 and r1
        // is (0.7071,-0.7071,0).
        double temp, x, y, z;
        temp=1/(1+(A.A*A.A)/(A.B*A.B));
        x=Math.sqrt(temp);
        y=-A.A*x/A.B;
        z=0;
        r1=new Point3d(x, y, z);
        temp=1/(1+(A.A*A.A)/(A.C*A.C));
        x=Math.sqrt(temp);
        y=0;
        z=-A.A*x/A.C;
        r2=new Point3d(x, y, z);
        r3=new Point3d(-r1.x, -r1.y, -r1.z);
        r4=new Point3d(-r2.x, -r2.y, -r2.z);
        }
  
  L=new DSLine[4];
  L[0]=new DSLine(r1.convertXYZ2LatLong(), r2.convertXYZ2LatLong());
  L[1]=new DSLine(r2.convertXYZ2LatLong(), r3.convertXYZ2LatLong());
  L[2]=new DSLine(r3.convertXYZ2LatLong(), r4.convertXYZ2LatLong());
  L[3]=new DSLine(r4.convertXYZ2LatLong(), r1.convertXYZ2LatLong());
  L=trim_Double(L);
  return(L);
  }

  private void calculate_Voronoi() {
    Point3d p3d[];
    if (pointCount>2) {
      p3d=convert_To_Unit_Sphere();

      // set up a two dimensional array, using only
      // the triangular portion in which j>i, to
      // represent the arcs that are perpendicular
      // bisectors of each pair of points.
      // Everywhere i=j the array will be unused,
      // and the [i][j] half will be redundant with
      // the [j][i] half.
      // The array will be accessed using a single
      // integer index.

      Unit_Sphere_Arc Unit_Sphere_Polygon[];
      // Only the upper triangle is filled. For example, with 4 points the pair (1,3) sits at index
      // 7. All other entries stay null.
      Unit_Sphere_Polygon=new Unit_Sphere_Arc[pointCount*pointCount];
      int k,jj,clipIdx;
      k=0;
      for (int i=0; i<pointCount; i++) {
        jj=i*pointCount+i+1;
        for (int j=i+1; j<pointCount; j++) {
          Unit_Sphere_Polygon[jj]=calculate_Initial_Arc(p3d[i],p3d[j]);
          jj++;
          }
        }
      
      // For each generating point i, each bisector (i,j) clips every bisector (i,m) with m>i,
      // other than itself.
      for (int i=0; i<pointCount; i++) { // point i is the generating point
        for (int j=0; j<pointCount; j++) { // the bisector of points i and j is the clipping plane
          if (j!=i) {
            if (j>i)
                k=i*pointCount+j;
            else 
                k=j*pointCount+i;
            clipIdx=k;
            // A p1 of null means the arc has not been clipped yet. Such an arc is never treated as
            // degenerate.
            if (Unit_Sphere_Polygon[k].p1!=null && values_Too_Close(Unit_Sphere_Polygon[k].p1.x,Unit_Sphere_Polygon[k].p2.x) &&
               values_Too_Close(Unit_Sphere_Polygon[k].p1.y,Unit_Sphere_Polygon[k].p2.y) &&
               values_Too_Close(Unit_Sphere_Polygon[k].p1.z,Unit_Sphere_Polygon[k].p2.z)) {
               // A degenerate arc: ignore clip attempts with it.
	       ;
               }
	    else {
              for (int m=i+1; m<pointCount; m++) {
                if (m!=j) {
                  // don't try to clip an arc against its own plane
 	          k=i*pointCount+m;
	          if (Unit_Sphere_Polygon[k].p1!=null && values_Too_Close(Unit_Sphere_Polygon[k].p1.x,Unit_Sphere_Polygon[k].p2.x) &&
                     values_Too_Close(Unit_Sphere_Polygon[k].p1.y,Unit_Sphere_Polygon[k].p2.y) &&
                     values_Too_Close(Unit_Sphere_Polygon[k].p1.z,Unit_Sphere_Polygon[k].p2.z)) {
                   /* Do not clip a degenerate arc against a plane. */
                    ;
                    }
     	          else
                    Unit_Sphere_Polygon[k]=clip_Arc(Unit_Sphere_Polygon[k],Unit_Sphere_Polygon[clipIdx],p3d[i]); 
                  }
                }
              }
            }
          }
        }
      lines=prune_Lines(convert_To_Plane(Unit_Sphere_Polygon));
      }
    else if (pointCount==2) {
      p3d=convert_To_Unit_Sphere();
      lines=compute_Global_Divider(calculate_Initial_Arc(p3d[0],p3d[1]));
      }
    else
      lines=new DSLine[0];
  }

  /**
   * Returns the internal array itself, not a copy.
   */
  public DSLine[] getLines() {
    return(lines);
  }

}
