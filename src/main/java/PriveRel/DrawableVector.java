package PriveRel;

import java.util.Vector;

/**
 * The layer objects held by one leaf of a tree.
 */

class DrawableVector extends Vector {

    boolean addD (LayerObject lo) {
	// Vector.add always returns true.
	return add (lo);
    }

    void draw (CoordSystem c) {
	// Every element must be a LayerObject.
	for (int i=0; i<size(); i++)
	    ((LayerObject)elementAt (i)).draw (c);
    }
}
