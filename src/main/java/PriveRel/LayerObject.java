package PriveRel;

/**
 * <i>Wrapper</i> for a Drawable stored in a layer's spatial structures.
 * 
 * @see Layer
 * @see AbstractLayer
 */

public interface LayerObject
{
    public int Size();
    public boolean isAreal();
    public DRectangle bbox();
    public void draw(CoordSystem c);
    public boolean equals(Object o);
    public boolean intersects(DRectangle rect);
    public Drawable getDrawable();
}
