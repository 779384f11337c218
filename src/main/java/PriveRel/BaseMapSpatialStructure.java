package PriveRel;

/**
 * A spatial structure whose missing areas are refilled while it draws.
 *
 * @see MapSpatialStructure
 */

interface BaseMapSpatialStructure {
    public void addD (LayerObject d);
    /**
     * rep is used to refill the parts of bbox that are missing while drawing.
     */
    public void draw (DRectangle bbox, CoordSystem cs, RefillProvider rep);
    public void clear();
}
