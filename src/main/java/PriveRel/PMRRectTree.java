package PriveRel;

import java.util.Vector;

/**
 * The tree behind a Layer: a BasePMRRectTree whose missing areas the layer
 * itself refills.
 */

class PMRRectTree extends BasePMRRectTree implements MapSpatialStructure {

    PMRRectTree (DRectangle bbox) {
	super (bbox, new BaseLayerContainer());
    }

    PMRRectTree (PMRRectTree r) {
	super (r);
    }

    /**
     * Each missing area is refilled with l.refill. A layer that cannot refill
     * keeps all its leaves, so none of its objects is paged out.
     */
    public void draw (DRectangle bbox, CoordSystem cs, final LayerAble l) {
	super.draw (bbox, cs, new RefillProvider() {
		public boolean isFeasibleToDraw (DRectangle r) { return true; }

		public void refill (Vector v) {
		    for (int i=0; i<v.size(); i++)
			if (!l.refill ((DRectangle)v.elementAt (i)))
			    blc.capacity = Integer.MAX_VALUE;
		}
	    });
    }
}
