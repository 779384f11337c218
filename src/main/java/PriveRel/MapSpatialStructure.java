package PriveRel;

public interface MapSpatialStructure {

  public void addD (LayerObject d); //adds object directly to the structure

  //draws the objects within bbox for the layer, using the coordinate system
  public void draw (DRectangle bbox, CoordSystem cs, LayerAble l); 

  public void clear(); //removes all objects from the structure
  
}
