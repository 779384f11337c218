package PriveRel;

import java.util.Vector;

/**
 * Keeps the loaded leaves of a tree with their last use, and unloads the
 * least recently used ones beyond its capacity.
 */

class BaseLayerContainer {
    int capacity = 256;
    private long clock = 0;
    private Vector nodes = new Vector();

    void addNode (NodeAble n) {
	// Stamps grow strictly, so the smallest stamp is always the least recently used node.
	n.setTimeStamp (++clock);
	nodes.addElement (n);
    }

    /**
     * @return false when n was not registered
     */
    boolean deleteNode (NodeAble n) {
	return nodes.removeElement (n);
    }

    void refreshNode (NodeAble n) {
	// Only registered nodes are stamped; others are left unchanged.
	if (nodes.contains (n)) n.setTimeStamp (++clock);
    }

    /**
     * Unloading a leaf removes it (and may add and remove its parent), so the
     * oldest is looked up afresh each time.
     */
    void purgeCache() {
	while (nodes.size() > capacity) {
	    NodeAble oldest = (NodeAble)nodes.elementAt (0);
	    for (int i=1; i<nodes.size(); i++)
		if (((NodeAble)nodes.elementAt (i)).getTimeStamp() < oldest.getTimeStamp())
		    oldest = (NodeAble)nodes.elementAt (i);
	    // setPageFault must take oldest out of nodes, or this loop never ends.
	    oldest.setPageFault();
	}
    }
}
