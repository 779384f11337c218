package PriveRel;

/**
 * A group of layers that belong to one relation.
 *
 * @see HybridLayerContainer
 */

public abstract class AbstractLayerContainer {
    /**
     * The relation these layers belong to.
     */
    Relation rel;
    AbstractLayer[] autodLayers;
}
