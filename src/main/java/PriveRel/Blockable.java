package PriveRel;

/**
 * An item that can be shown as text and has an area.
 */
interface Blockable {

    // return a string representation of this item.
    public abstract String toASCII ();

    // return the area represented by this blockable item.
    public abstract double getArea ();

}
