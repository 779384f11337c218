package PriveRel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * PMR quadtree over bbox. A leaf holds at most maxBucketSize objects before it splits, and it
 * splits only once per overflowing insert. A leaf may be page-faulted, meaning its contents are
 * not loaded, until a RefillProvider refills its area.
 */
class BasePMRRectTree implements BaseMapSpatialStructure {
    /**
     * A full leaf still takes the object that overflows it and then splits once. Its sons are
     * never split in that same insert, so a leaf can end up holding more than 32 objects.
     */
    static final int maxBucketSize = 32;

    class RNode implements NodeAble {
        private RNode[] son = null;
        private DrawableVector lo = new DrawableVector();
        private DRectangle validSubarea;
        private long timestamp;
        private boolean pagefault = true;
        private RNode parent;

        public long getTimeStamp() {
            return timestamp;
        }

        public void setTimeStamp(long ts) {
            timestamp = ts;
        }

        RNode(RNode parent) {
            this.parent = parent;
            validSubarea = null;
        }

        boolean add(LayerObject lobjs) {
            if (lo.addD(lobjs))
                return true;
            else
                return false;
        }

        /**
         * Valid areas grow by union where the two fill it; else the new area alone is kept, since
         * the box around both would hold parts never loaded. isStored later tests whether a
         * visible part is already inside this area.
         */
        void setValidArea(DRectangle newarea) {
            if (validSubarea == null)
                validSubarea = newarea;
            else {
                DRectangle u = validSubarea.union(newarea);
                double both = validSubarea.intersects(newarea) ?
                    validSubarea.intersection(newarea).getArea() : 0;
                validSubarea = (u.getArea() <= validSubarea.getArea() + newarea.getArea() - both) ?
                    u : newarea;
            }
        }

        boolean isStored(DRectangle rectangle) {
            return validSubarea != null &&
                validSubarea.contains(rectangle);
        }

        void registerNodeAsFreeable() {
            myassert(isLeaf());
            blc.addNode(this);
        }

        /**
         * The whole leaf is now loaded, so any partial valid area no longer matters.
         */
        void resetPageFault() {
            myassert(isLeaf());

            pagefault = false;
            validSubarea = null;
            // the node's contents are loaded, so it may be freed later
            registerNodeAsFreeable();
        }

        /**
         * Marks the leaf unloaded and drops its objects. The leaf must be registered with blc, or
         * the process exits. If every non-null son of the parent is then a faulted leaf, the
         * parent collapses into a faulted leaf. This repeats upward toward the root.
         */
        public void setPageFault() {
            myassert(isLeaf());
            pagefault = true;
            validSubarea = null;
            if (!blc.deleteNode(this)) {
                System.err.println("node not in tree");
                Thread.dumpStack();
                System.exit(1);
            }
            lo.clear();
            //check if other kids are page faults, if so, reset parent
            if (parent != null) {
                boolean doit = true;

                for (int i = 0; i < 4; i++) {
                    // Null sons are skipped, so they do not stop the parent from collapsing.
                    if (parent.son[i] != null) {
                        doit =
                            doit && (parent.son[i].isLeaf() &&
                                     parent.son[i].isPageFault());
                    }
                }
                if (doit) {
                    for (int i = 0; i < 4; i++) {
                        parent.son[i] = null;
                    }
                    parent.setLeaf();
                    parent.lo = new DrawableVector();
                    // The parent is registered first because its own setPageFault exits unless
                    // deleteNode finds it.
                    parent.registerNodeAsFreeable();
                    parent.setPageFault();
                }
            }
        }

        boolean isPageFault() {
            return pagefault;
        }

        boolean full() {
            return lo.size() >= maxBucketSize;
        }

        boolean isLeaf() {
            return son == null;
        }

        void setLeaf() {
            son = null;
        }

        boolean contains(LayerObject lp) {
            return lo.contains(lp);
        }

        /**
         * Tells blc the leaf was just used.
         */
        void draw(CoordSystem coordsys) {
            // Draw the contents of this leaf.
            lo.draw(coordsys);
            blc.refreshNode(this);
        }

        /**
         * The node leaves blc before it becomes internal. An object is copied into every son whose
         * quadrant meets its bbox, so one object can sit in several leaves. The sons start out as
         * page faults.
         */
        void split(DRectangle mbr) {
            blc.deleteNode(this);
            son = new RNode[4];
            DRectangle r =
                new DRectangle(0, 0, mbr.width / 2, mbr.height / 2);

            for (int i = 0; i < 4; i++) {
                son[i] = new RNode(this);
                // Calculate the MBR of the son node.
                r.x = mbr.x + mbr.width * xf[i];
                r.y = mbr.y + mbr.height * yf[i];
                for (Enumeration e = lo.elements(); e.hasMoreElements(); ) {
                    LayerObject lp = (LayerObject) e.nextElement();
                    if (r.intersects(lp.bbox()))
                        son[i].add(lp);
                }
            }
            // Internal nodes keep no objects. Only the sons hold them from here on.
            lo = null;
        }
    }

    // set the lower-left corner of the son RTreeNode relative to the parent
    private static final double[] xf = { 0.0, .5, 0.0, .5 };
    private static final double[] yf = { .5, .5, 0.0, 0.0 };

    RNode root;

    DRectangle bbox;
    long orderCounter = 0;
    /**
     * Both counters start at 1 so getAverageSize never divides by zero. The seed counts in the
     * average: one object of size 9 gives (1+9)/2 = 5.
     */
    long sizeProcessed = 1;
    long objectsProcessed = 1;
    BaseLayerContainer blc;

    // collect the page-faulted leaf boxes on the boundary of r
    private void findBoundaryBoxes(RNode n, DRectangle r, DRectangle mbr,
                                   RefillProvider rep, Vector dv) {
            
        // A subtree whose box lies inside r has no part on r's boundary.
        if (r.contains(mbr))
            return;
            
        if (n.isLeaf()) {
            if (n.isPageFault() && mbr.intersects(r) && rep.isFeasibleToDraw(mbr))
                dv.addElement(mbr);
            return;
        }
        for (int i = 0; i < 4; i++) {
            DRectangle rr = new DRectangle(mbr.x + mbr.width * xf[i],
                                   mbr.y + mbr.height * yf[i], mbr.width / 2,
                                   mbr.height / 2);

            if (rr.intersects(r))
                findBoundaryBoxes(n.son[i], r, rr, rep, dv);
        }
    }

    // insert an object into the QuadTree
    private void localInsert(RNode qtn, LayerObject lobj, DRectangle mbr) {
        // Duplicates are caught only per leaf. The same object is meant to be stored once in each
        // leaf it overlaps.
        if (qtn.isLeaf() && qtn.contains(lobj))
            return;            //don't insert twice

        if (qtn.isLeaf() && !qtn.full())
            qtn.add(lobj);
        else if (qtn.isLeaf() && qtn.full()) { //PMR splits only once
            // The split happens only when the add succeeds. The objects added this way are then
            // spread among the sons.
            if (qtn.add(lobj))
                qtn.split(mbr);
        } else if (!qtn.isLeaf()) {
            DRectangle ir =
                new DRectangle(0, 0, mbr.width / 2, mbr.height / 2);
            // Find out to which of the son quadrants, if any,
            // it belongs, and add it.
            for (int i = 0; i < 4; i++) {
                // Calculate the MBR of the son node.
                ir.x = mbr.x + mbr.width * xf[i];
                ir.y = mbr.y + mbr.height * yf[i];
                if (ir.intersects(lobj.bbox()))
                    localInsert(qtn.son[i], lobj, ir);
            }
        }
    }

    // reset the page fault of each faulted leaf covered by mbr; leaves only
    // partly covered record the covered part as their valid subarea
    private void resetPages(RNode n, DRectangle r, DRectangle mbr) {
            
        if (n.isLeaf()) {
            if (n.isPageFault()) {
                // r == mbr is an identity check. When the leaf is fully covered, it is loaded
                // outright. When it is partly covered, the covered part is kept so it is not
                // fetched again.
                if (r == mbr || mbr.contains(r))
                    n.resetPageFault();
                else
                    n.setValidArea(r.intersection(mbr));
            }
            return;
        }
        for (int i = 0; i < 4; i++) {
            DRectangle rr = new DRectangle(r.x + r.width * xf[i],
                                   r.y + r.height * yf[i], r.width / 2,
                                   r.height / 2);

            if (rr.intersects(mbr))
                resetPages(n.son[i], rr, mbr);
        }
    }

    // draw the leaves intersecting the visible window
    private void localDraw(RNode n, DRectangle mbr, DRectangle r,
                           CoordSystem coordsys) {
        if (n.isLeaf()) {
            n.draw(coordsys);
            return;
        }
        for (int i = 0; i < 4; i++) {
            // Calculate MBR of son according to son located at "i".
            DRectangle rr = new DRectangle(r.x + r.width * xf[i],
                                   r.y + r.height * yf[i], r.width / 2,
                                   r.height / 2);
            //traverse only visible window
            if (rr.intersects(mbr))
                localDraw(n.son[i], mbr, rr, coordsys);
        }
    }

    // collect the visible areas of page-faulted leaves that are not yet stored
    private void localFetch(RNode n, DRectangle mbr, DRectangle r,
                            RefillProvider rep, Vector dv) {

        // dr is the visible part of this node's quadrant. A faulted leaf asks for dr only if dr is
        // not inside its valid area.
        DRectangle dr = mbr.intersection(r);

        if (n.isLeaf() && n.isPageFault() && !n.isStored(dr))
            dv.addElement(dr);

        if (n.isLeaf()) return;
        for (int i = 0; i < 4; i++) {
            // Calculate MBR of son according to son located at "i".
            DRectangle rr = new DRectangle(r.x + r.width * xf[i],
                                   r.y + r.height * yf[i], r.width / 2,
                                   r.height / 2);
                
            //traverse only visible window
            if (rr.intersects(mbr))
                localFetch(n.son[i], mbr, rr, rep, dv);
        }
    }

    public double getAverageSize() {
        return ((double) sizeProcessed) / objectsProcessed;
    }

    /**
     * Shares bbox and blc with r but starts with an empty tree.
     */
    BasePMRRectTree(BasePMRRectTree r) {
        bbox = r.bbox;
        blc = r.blc;
        this.root = new RNode(null);
    }

    BasePMRRectTree(DRectangle mbr, BaseLayerContainer blc) {
        this.bbox = mbr;
        this.blc = blc;

        this.root = new RNode(null);
    }

    // draws an object
    public void draw(DRectangle r, CoordSystem cs, RefillProvider rep) {

        // Missing areas are refilled and marked loaded before blc purges its cache, so the newly
        // loaded leaves are already registered.
        Vector dv = new Vector();

        localFetch(root, r, bbox, rep, dv);

        if (dv.size() > 0) {
            rep.refill(dv);   // rep refills the missing areas
            for (int i = 0; i < dv.size(); i++) {
                DRectangle d = (DRectangle) dv.elementAt(i);

                resetPages(root, bbox, d);
            }
            blc.purgeCache();
        }

        //visible window, rectangle of quadtree, coordinate system

        //local objects
        localDraw(root, r, bbox, cs);
    }


    /**
     * The average-size counters are kept across clears.
     */
    public void clear() {
        orderCounter = 0;
        root = new RNode(null);
    }

    public void addD(LayerObject lprimitive) {
        sizeProcessed += lprimitive.Size();
        objectsProcessed++;
        localInsert(root, lprimitive, bbox);
    }

    /**
     * Same center, twice the size: (0,0,10,4) becomes (-5,-2,20,8).
     */
    DRectangle inflate(DRectangle mbr) {
        return new DRectangle(mbr.x - mbr.width / 2,
                         mbr.y - mbr.height / 2,
                         2 * mbr.width, 2 * mbr.height);
    }

    /**
     * A failed check dumps the stack and ends the process.
     */
    void myassert(boolean b) {
        if (!b) {
            Thread.dumpStack();
            System.exit(1);
        }
    }
}
