/*
 * Computes the segments of a Voronoi diagram for a set of points inside an axis-aligned window.
 * The constructor first derives a rounding precision from the input coordinates. It then keeps
 * only the distinct points inside the window. Next, calculate_Voronoi fills the shared lines table
 * with one window-clipped perpendicular bisector per point pair and shortens each bisector against
 * the other bisectors of its first point. Finally it replaces lines with the pruned, rounded,
 * deduplicated list that getLines returns. The tolerances set by set_Accuracy drive every
 * near-equality test, so set_Accuracy must run before any point or line is compared.
 */
package PriveRel;

import java.util.StringTokenizer;

public class Voronoi {
    static final int max_acc=5; // upper bound for accuracy
    static final int dif_acc=2; // extra decimal digits kept beyond the precision of the input coordinates
    int accuracy; // number of decimal digits kept when rounding
    double min_diff,input_diff; //two nearly identical doubles differ less than min_diff, inputs less than input_diff


    /**
     * Window bounds, inclusive. Points outside them are dropped, and segments with an endpoint
     * outside them are pruned.
     */
    double xmin,xmax,ymin,ymax;
    /**
     * While calculate_Voronoi runs, this is a pointCount*pointCount table: slot i*pointCount+j
     * with i<j holds the bisector of points i and j, and the other slots stay null. Afterwards it
     * holds the final segment list.
     */
    DLine[] lines=null;
    /**
     * Distinct in-window points; their indices address the lines table.
     */
    DPoint[] points=null;
    int pointCount;

    public Voronoi(DPoint[] points, DRectangle bounds)
    {
        // The south-west corner supplies the minimum bounds and the north-east corner the maximum
        // bounds.
        this(points,bounds.SWcorner().x,bounds.NEcorner().x,bounds.SWcorner().y, bounds.NEcorner().y);
    }

    public Voronoi(DPoint[] points, double xmin, double xmax, double ymin, double ymax){
        this.xmin=xmin;
        this.xmax=xmax;
        this.ymin=ymin;
        this.ymax=ymax;

        // Must run before find_Valids, because duplicate removal compares against input_diff. The
        // precision is taken from all given points, including those that fall outside the window.
        set_Accuracy(points);
	
        this.points=find_Valids(points);
        pointCount=this.points.length;

        // Only the slots above the diagonal are filled.
        lines=new DLine[pointCount*pointCount];

        calculate_Voronoi();
    }

    /**
     * Finds the longest fractional part in the decimal text of any coordinate. For 1.25 the text
     * is "1.25" and the fraction "25" has length 2, giving accuracy 4. Whole numbers print as
     * "3.0", so they count as length 1.
     */
    private void set_Accuracy(DPoint[] points){
        StringTokenizer st;
        String st_inp;
        int max=0,i;//max is maximum length of fractional parts of the coordinates
	
	for (i=0;i<points.length;i++){
            st_inp=Double.toString(points[i].x);
            st=new StringTokenizer(st_inp,".");
		
            if (st.countTokens()>1){
                st.nextToken();
                st_inp=st.nextToken();
                if (st_inp.length()>max){
                    max=st_inp.length();
                }
            }
            st_inp=Double.toString(points[i].y);
            st=new StringTokenizer(st_inp,".");
		
            if (st.countTokens()>1){
                st.nextToken();
                st_inp=st.nextToken();
                if (st_inp.length()>max){
                    max=st_inp.length();
                }
            }
	}
        accuracy=max+dif_acc;
        // Example: a longest fraction of 4 digits gives 6, which is capped to 5.
        if (accuracy>max_acc){
            accuracy=max_acc;	//accuracy is the position of the last decimal digit still considered
        }
	
        // With accuracy 4, min_diff is 0.001 and input_diff is 0.1. With whole-number input
        // (accuracy 3), input_diff is 1, so points closer than 1 in both x and y count as
        // duplicates.
        min_diff=Math.pow(0.1,accuracy-1);
        input_diff=Math.pow(0.1,accuracy-dif_acc-1);
        return;
    }

    private boolean values_Too_Close(double a, double b){
        if (Math.abs(a-b)<min_diff){
            return true;
        }
        return false;
    }

    private boolean inputs_Too_Close(double a, double b){
        if (Math.abs(a-b)<input_diff){
            return true;
        }
        return false;
    }

    private boolean valid_Point(DPoint p){
        if ((xmin<=p.x)&&(xmax>=p.x)&&(ymin<=p.y)&&(ymax>=p.y)){
            return true;
        }
        return false;
    }

    /**
     * Returns true when any endpoint lies outside the inclusive window. prune_Lines drops such
     * segments.
     */
    private boolean clip_To_Window(DLine l){
        double p1x,p1y,p2x,p2y;

        p1x=l.p1.x; p1y=l.p1.y;
        p2x=l.p2.x; p2y=l.p2.y;

        if (p1x<xmin){
            return true;
        }
        if (p1x>xmax){
            return true;
        }
        if (p1y<ymin){
            return true;
        }
        if (p1y>ymax){
            return true;
        }
        if (p2x<xmin){
            return true;
        }
        if (p2x>xmax){
            return true;
        }
        if (p2y<ymin){
            return true;
        }
        if (p2y>ymax){
            return true;
        }
        return false;
    }

    /**
     * Drops point i when any later point is within input_diff in both x and y, so the last point
     * of each near-equal group survives. The first pass sizes the result array and the second pass
     * fills it with the same test. Arrays of length 0 or 1 are returned as is.
     */
    private DPoint[] eliminate_Duplicate_Points(DPoint[] inputPoints){
        int numberValid,i,j;
        boolean be_Valid;
        DPoint[] nextPoints;

        if (inputPoints.length<=1){
            return inputPoints;
        }

        numberValid=0; be_Valid=true;
        for (i=0;i<inputPoints.length;i++){
            be_Valid=true;
            for (j=i+1;j<inputPoints.length;j++){
                if (inputs_Too_Close(inputPoints[i].x,inputPoints[j].x)
			&&inputs_Too_Close(inputPoints[i].y,inputPoints[j].y)){
                    be_Valid=false;
                }
            }
            if (be_Valid){
                numberValid++;
            }
        }

        //building the result array

        nextPoints=new DPoint[numberValid];

        numberValid=0; be_Valid=true;
        for (i=0;i<inputPoints.length;i++){
            be_Valid=true;
            for (j=i+1;j<inputPoints.length;j++){
                if (inputs_Too_Close(inputPoints[i].x,inputPoints[j].x)
			&&inputs_Too_Close(inputPoints[i].y,inputPoints[j].y)){
                    be_Valid=false;
                }
            }
            if (be_Valid){
                nextPoints[numberValid]=inputPoints[i];
                numberValid++;
            }
        }

        return nextPoints;
    }

    /**
     * Same two-pass scheme as for points, but using min_diff on all four coordinates. Endpoints
     * are matched p1 to p1 and p2 to p2, so a copy with swapped endpoints is not counted as a
     * duplicate.
     */
    private DLine[] eliminate_Duplicate_Lines(DLine[] inputLines){
        int numberValid,i,j;
        boolean be_Valid;
        DLine[] nextLines;

        if (inputLines.length<=1){
            return inputLines;
        }

        numberValid=0; be_Valid=true;
        for (i=0;i<inputLines.length;i++){
            be_Valid=true;
            for (j=i+1;j<inputLines.length;j++){
                if (
                (values_Too_Close(inputLines[i].p1.x,inputLines[j].p1.x))&&
		(values_Too_Close(inputLines[i].p1.y,inputLines[j].p1.y))&&
		(values_Too_Close(inputLines[i].p2.x,inputLines[j].p2.x))&&
		(values_Too_Close(inputLines[i].p2.y,inputLines[j].p2.y))){
                    be_Valid=false;
                }

            }
            if (be_Valid){
                numberValid++;
            }
        }

        //building the result array

	
        nextLines=new DLine[numberValid];

        numberValid=0; be_Valid=true;
        for (i=0;i<inputLines.length;i++){
            be_Valid=true;
            for (j=i+1;j<inputLines.length;j++){
                if (
                (values_Too_Close(inputLines[i].p1.x,inputLines[j].p1.x))&&
		(values_Too_Close(inputLines[i].p1.y,inputLines[j].p1.y))&&
		(values_Too_Close(inputLines[i].p2.x,inputLines[j].p2.x))&&
		(values_Too_Close(inputLines[i].p2.y,inputLines[j].p2.y))){
                    be_Valid=false;
                }

            }
            if (be_Valid){
                nextLines[numberValid]=inputLines[i];
                numberValid++;
            }
        }

        return nextLines;
    }


    private DPoint[] find_Valids(DPoint[] inputPoints){

        DPoint[] validPoints;
        int validCount,i;

        // An empty or inverted window yields no points, so pointCount becomes 0 and no lines are
        // built.
        if ((xmin>=xmax)||(ymin>=ymax)){
            return new DPoint[0];
        }	

        //counting the points inside the window

        validCount=0;
        for (i=0;i<inputPoints.length;i++){
            if (valid_Point(inputPoints[i])){
                validCount++;
            }
        }

        //copying the points inside the window

        validPoints=new DPoint[validCount];
        validCount=0;
        for (i=0;i<inputPoints.length;i++){
            if (valid_Point(inputPoints[i])){
                validPoints[validCount]=inputPoints[i];
                validCount++;
            }
        }

        return eliminate_Duplicate_Points(validPoints);
    }

    /**
     * Stores the perpendicular bisector of p1 and p2, cut to the window, at the given slot.
     * Example: p1=(0,0), p2=(2,2) in a window from 0 to 4 gives slope -1 and intercept 2. The left
     * end is (0,2), and at x=4 the line is below ymin, so the right end becomes (2,0).
     */
    private void calculate_Initial_Line(int location_in_lines,DPoint p1,DPoint p2){
        // Near-equal x: the points are stacked vertically, so the bisector is horizontal at the
        // mean y.
        if (values_Too_Close(p1.x,p2.x)){
            lines[location_in_lines]=new DLine(xmin,(p1.y+p2.y)/2,xmax,(p1.y+p2.y)/2);
            return;
        }
        if (values_Too_Close(p1.y,p2.y)){
            lines[location_in_lines]=new DLine((p1.x+p2.x)/2,ymin,(p1.x+p2.x)/2,ymax);
            return;
        }

        double slope,b,ysolxmin,ysolxmax,xsolymin,xsolymax;
        double p1x,p2x,p11y,p12y,p21y,p22y;

        p1x=xmin; p2x=xmax; p11y=ymin; p12y=ymax; p21y=ymin; p22y=ymax;

        // Negative reciprocal of the pair's slope. The two early returns guarantee |dx| and |dy|
        // are at least min_diff, so neither division is by zero.
        slope=-1/((p2.y-p1.y)/(p2.x-p1.x));
        b=(p1.y+p2.y)/2-(slope*(p1.x+p2.x)/2);

        // Left end: where the line meets x=xmin if that lies within [ymin,ymax]; otherwise where
        // it crosses ymin or ymax.
        if (slope*p1x+b<p11y){
            ysolxmin=ymin;
            xsolymin=(ysolxmin-b)/slope;
        }
        else if (slope*p1x+b<p12y){
            ysolxmin=slope*p1x+b;
            xsolymin=p1x;
        }
        else{
            ysolxmin=ymax;
            xsolymin=(ysolxmin-b)/slope;
        }

        // Right end: the mirror test at x=xmax.
        if (slope*p2x+b>p22y){
            ysolxmax=ymax;
            xsolymax=(ysolxmax-b)/slope;
        }
        else if (slope*p2x+b>p21y){
            ysolxmax=slope*p2x+b;
            xsolymax=p2x;
        }
        else{
            ysolxmax=ymin;
            xsolymax=(ysolxmax-b)/slope;
        }


        lines[location_in_lines]=new DLine(xsolymin,ysolxmin,xsolymax,ysolxmax);

    }

    /**
     * Shortens segment j so that both endpoints lie on the same side of segment i's line as point
     * p. An endpoint on the wrong side is moved to the intersection with i's line. If no
     * intersection can be taken, j is collapsed to zero length, and callers then skip it and
     * prune_Lines drops it.
     */
    private void clip_Line(int lineNumber, int expectedSmaller, DPoint p){
        //clipping the jth line with respect to the ith line

        //all error conditions should be fixed before this function is called

        int i=expectedSmaller;
        int j=lineNumber;

        double slopej,intj,slopei,inti;

        //special conditions: Lines are verticals
        if (values_Too_Close(lines[i].p2.x,lines[i].p1.x)){ //need to check only ith line
            // A negative product means the endpoint and p lie on opposite sides of the vertical
            // line x = i.p1.x.
            if ((p.x-lines[i].p1.x)*(lines[j].p1.x-lines[i].p1.x)<0){ //p1 is to the wrong side
                // When j is also vertical, the two lines are parallel, so j collapses onto its p2.
                if (values_Too_Close(lines[j].p2.x,lines[j].p1.x)){
                    lines[j].p1.x=lines[j].p2.x;
                    lines[j].p1.y=lines[j].p2.y;
                    return;
                }
                slopej=(lines[j].p2.y-lines[j].p1.y)/(lines[j].p2.x-lines[j].p1.x);
                intj=lines[j].p1.y-slopej*lines[j].p1.x;
		
                lines[j].p1.x=lines[i].p1.x;
                lines[j].p1.y=slopej*lines[j].p1.x+intj;
            }
            if ((p.x-lines[i].p1.x)*(lines[j].p2.x-lines[i].p1.x)<0){ //p2 is to the wrong side
                // Recomputed after p1 may have moved; p1 was moved along j's own line, so the
                // slope and intercept describe the same line.
                slopej=(lines[j].p2.y-lines[j].p1.y)/(lines[j].p2.x-lines[j].p1.x);
                intj=lines[j].p1.y-slopej*lines[j].p1.x;
		
                lines[j].p2.x=lines[i].p1.x;
                lines[j].p2.y=slopej*lines[j].p2.x+intj;
            }

            return; //once p1 and p2 are fixed, line j cannot possibly intersect line i
        }

        //ith line is not vertical

        //slope and y-intercept of ith line:

        slopei=(lines[i].p2.y-lines[i].p1.y)/(lines[i].p2.x-lines[i].p1.x);
        inti=lines[i].p1.y-slopei*lines[i].p1.x;

        // The residual slopei*x+inti-y changes sign across line i. A negative product means p1 and
        // p lie on opposite sides.
        if ((slopei*p.x+inti-p.y)*(slopei*lines[j].p1.x+inti-lines[j].p1.y)<0){ 
            //j's p1 is on wrong side

            if (values_Too_Close(lines[j].p2.x,lines[j].p1.x)){
                // A vertical j meets i at j's own x, so only y changes.
                lines[j].p1.y=slopei*lines[j].p1.x+inti;
            }
            else{ //j's p1 to the wrong side, no verticals: can assume intersection between i and j

                slopej=(lines[j].p2.y-lines[j].p1.y)/(lines[j].p2.x-lines[j].p1.x);
                intj=lines[j].p1.y-slopej*lines[j].p1.x;
		
                // Near-parallel lines have no usable intersection, so j collapses onto p2.
                if (values_Too_Close(slopei,slopej)){// parallel lines
                    lines[j].p1.x=lines[j].p2.x;
                    lines[j].p1.y=lines[j].p2.y;
                    return;
                }
                // Solves slopei*x+inti = slopej*x+intj for x.
                lines[j].p1.x=-(intj-inti)/(slopej-slopei);
                lines[j].p1.y=slopei*lines[j].p1.x+inti;

            }
        }

        if ((slopei*p.x+inti-p.y)*(slopei*lines[j].p2.x+inti-lines[j].p2.y)<0){ 
            //j's p2 also on wrong side

            if (values_Too_Close(lines[j].p2.x,lines[j].p1.x)){
                // Vertical j: p2 shares p1's x, so the intersection uses that x.
                lines[j].p2.y=slopei*lines[j].p1.x+inti;
            }
            else{ //j's p2 to the wrong side, no verticals: can assume intersection between i and j

                slopej=(lines[j].p2.y-lines[j].p1.y)/(lines[j].p2.x-lines[j].p1.x);
                intj=lines[j].p1.y-slopej*lines[j].p1.x;
		
                lines[j].p2.x=-(intj-inti)/(slopej-slopei);
                lines[j].p2.y=slopei*lines[j].p2.x+inti;

            }
        }

    }

    /**
     * Rounds every endpoint in place to accuracy decimals. Example: with accuracy 4, 1.234567
     * becomes round(12345.67)/10000 = 1.2346.
     */
    private DLine[] trim_Double(DLine[] inputLines){
	int i;

	for (i=0;i<inputLines.length;i++){
	
		inputLines[i].p1.x=Math.round(inputLines[i].p1.x*Math.pow(10,accuracy))/Math.pow(10,accuracy);
		inputLines[i].p1.y=Math.round(inputLines[i].p1.y*Math.pow(10,accuracy))/Math.pow(10,accuracy);
		inputLines[i].p2.x=Math.round(inputLines[i].p2.x*Math.pow(10,accuracy))/Math.pow(10,accuracy);
		inputLines[i].p2.y=Math.round(inputLines[i].p2.y*Math.pow(10,accuracy))/Math.pow(10,accuracy);
	}
	return inputLines;

    }

    /**
     * Keeps each bisector that is neither zero-length nor partly outside the window. It counts
     * them first to size the array, then copies them with the same test.
     */
    private DLine[] prune_Lines(){
        int validCount,i,j,idx;

        validCount=0;
        for (i=0;i<pointCount;i++){
            // Start of row i just past the diagonal; stepping idx with j gives i*pointCount+j.
            idx=i*pointCount+i+1;
            for (j=i+1;j<pointCount;j++){
                if (!(values_Too_Close(lines[idx].p1.x,lines[idx].p2.x)
                        &&values_Too_Close(lines[idx].p1.y,lines[idx].p2.y))
                        &&(!clip_To_Window(lines[idx]))){
                    validCount++;
                }
                idx++;
            }
        }

        //building the result array

        DLine[] prunedLines=new DLine[validCount];
        validCount=0;
        for (i=0;i<pointCount;i++){
            idx=i*pointCount+i+1;
            for (j=i+1;j<pointCount;j++){
                if (!(values_Too_Close(lines[idx].p1.x,lines[idx].p2.x)
                       &&values_Too_Close(lines[idx].p1.y,lines[idx].p2.y))
			&&(!clip_To_Window(lines[idx]))){
                    prunedLines[validCount]=lines[idx];
                    validCount++;
                }
                idx++;
            }
        }
	
        // Rounding runs before deduplication, so segments that differ only below the kept
        // precision compare as equal.
        return eliminate_Duplicate_Lines(trim_Double(prunedLines));
    }

    /**
     * Builds every pair's bisector, then for each point i clips the bisectors i-k (k>i) against
     * each other bisector through i, keeping the side that contains point i. Finally it replaces
     * the table with the pruned list.
     */
    private void calculate_Voronoi(){
        int idx,refIdx,i,j,k;

        for (i=0;i<pointCount;i++){
            idx=i*pointCount+i+1;
            for (j=i+1;j<pointCount;j++){
                calculate_Initial_Line(idx,points[i],points[j]);
                idx++;
            }
        }

        //adjusting lines

        for (i=0;i<pointCount;i++){
            for (j=0;j<pointCount;j++){
                if (j!=i){
                    if (j>i){
                        refIdx=i*pointCount+j;
                    }
                    else{
                        refIdx=j*pointCount+i;
                    }
                    // the bisector of points i and j is stored at smaller*pointCount+larger
                    if (!(values_Too_Close(lines[refIdx].p1.x,lines[refIdx].p2.x))||
			!(values_Too_Close(lines[refIdx].p1.y,lines[refIdx].p2.y))){
                        //line is not zero-length
                        for (k=i+1;k<pointCount;k++){
                            if (k==j){ //skip the bisector of i and j itself
                                continue;
                            }
                            else{
                                idx=i*pointCount+k;
                                if (!(values_Too_Close(lines[idx].p1.x,lines[idx].p2.x))||
				    !(values_Too_Close(lines[idx].p1.y,lines[idx].p2.y))){

                                    clip_Line(idx,refIdx,points[i]);
                                }
                            }
                        }
                    }
                }
            }
        }
        // After this call, lines no longer uses the pair table layout.
        lines=prune_Lines();
    }

    public DLine[] getLines(){
        return lines;
    }

}
