package PriveRel;

import java.util.Vector;

/**
 * Refills the areas of a tree whose objects are not loaded.
 *
 * @see BasePMRRectTree#draw
 */

interface RefillProvider {
    /** Whether the area r may be drawn at all. */
    public boolean isFeasibleToDraw (DRectangle r);

    /** Adds the objects of each DRectangle in v to the tree before returning. */
    public void refill (Vector v);
}
