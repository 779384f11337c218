package MelmeDor;

import PriveRel.DRectangle;

/**
 * A node of the region quadtree over a relation's world that remembers which
 * windows were already fetched into SQL. A leaf is split at the corner of the
 * inserted window that lies in it (at its middle on an axis where none does),
 * so the union of the windows is kept exactly.
 */
class
RegionNode
{
    /**
     * Region in world coordinates, with x1 <= x2 and y1 <= y2; the corner (x1,y1) holds the
     * smallest values.
     */
    double	x1, y1, x2, y2;
    int		color;		// of a leaf: 0 not fetched
    RegionNode	sons[];		// null for a leaf

    // only the region matters for the in-memory tree
    RegionNode(RegionNode parent, DRectangle region,
	    int depth, int leaf, int dual, boolean inMemory)
    {
	// Only the region is used; the parent, depth, leaf, dual and inMemory arguments are ignored,
	// and the node starts as an unfetched leaf.
	this(region.x, region.y, region.x+region.width, region.y+region.height, 0);
    }

    RegionNode(double x1, double y1, double x2, double y2, int color)
    {
	this.x1 = x1;
	this.y1 = y1;
	this.x2 = x2;
	this.y2 = y2;
	this.color = color;
    }

    // does every part of box within this region lie in inserted windows
    boolean
    isCovered(DRectangle box, int level)
    {
	// The part of box outside this region asks for nothing, so it counts as covered.
	if (!overlaps(box)) return true;
	if (sons == null) return color != 0;
	for (int i=0; i<4; i++) {
	    if (!sons[i].isCovered(box, level+1)) return false;
	}
	return true;
    }

    // paints the part of box within node with color; a flat box covers nothing
    static void
    insert(RegionNode node, DRectangle box, int color, int level)
    {
	if (box.width <= 0 || box.height <= 0 || !node.overlaps(box)) return;
	double bx2 = box.x+box.width, by2 = box.y+box.height;

	if (node.sons == null) {
	    // A leaf already of this color stays unsplit, so repeated windows do not deepen the tree.
	    if (node.color == color) return;
	    // A leaf wholly inside box takes the color without a split.
	    if (box.x <= node.x1 && bx2 >= node.x2 && box.y <= node.y1 && by2 >= node.y2) {
		node.color = color;
		return;
	    }
	    // Example: for a leaf from 0 to 10 on x, a box from 3 to 20 cuts at 3, and a box from -5
	    // to 20 cuts at 5.
	    double cx = cut(node.x1, node.x2, box.x, bx2);
	    double cy = cut(node.y1, node.y2, box.y, by2);
	    // The sons are ordered by (low x, low y), (high x, low y), (low x, high y), (high x, high
	    // y), and they inherit the leaf's color, so a split alone changes no coverage.
	    node.sons = new RegionNode[] {
		new RegionNode(node.x1, node.y1, cx, cy, node.color),
		new RegionNode(cx, node.y1, node.x2, cy, node.color),
		new RegionNode(node.x1, cy, cx, node.y2, node.color),
		new RegionNode(cx, cy, node.x2, node.y2, node.color)};
	}
	// Sons that box does not overlap return at once from the first test.
	for (int i=0; i<4; i++) {
	    insert(node.sons[i], box, color, level+1);
	}
    }

    // an edge of [blo,bhi] strictly inside (lo,hi), else the middle
    static double
    cut(double lo, double hi, double blo, double bhi)
    {
	if (lo < blo && blo < hi) return blo;
	if (lo < bhi && bhi < hi) return bhi;
	return (lo+hi)/2;
    }

    // does box share a part of positive area with this region (a flat box: touch it)
    boolean
    overlaps(DRectangle b)
    {
	return meets(x1, x2, b.x, b.x+b.width) && meets(y1, y2, b.y, b.y+b.height);
    }

    static boolean
    meets(double lo, double hi, double blo, double bhi)
    {
	// An open overlap, or a flat interval lying within [lo,hi]; [10,12] misses [0,10], but [10,10]
	// meets it.
	return (blo < hi && bhi > lo) || (blo == bhi && blo >= lo && blo <= hi);
    }
}
