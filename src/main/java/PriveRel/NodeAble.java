package PriveRel;

/**
 * A loaded leaf of a tree, as its BaseLayerContainer sees it.
 */

interface NodeAble {
    public long getTimeStamp();
    public void setTimeStamp (long ts);
    /** Unloads the leaf. */
    public void setPageFault();
}
