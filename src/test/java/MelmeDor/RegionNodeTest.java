package MelmeDor;

import PriveRel.DRectangle;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The coverage rule: a box is covered iff its part within the world lies in
 * the union of the inserted windows.
 */
class RegionNodeTest {

    @Test
    void coveredOnlyWithinTheUnionOfInsertedWindows () {
	RegionNode root = new RegionNode (null, new DRectangle (0, 0, 100, 100), 0, -1, 0, true);
	assertFalse (root.isCovered (new DRectangle (20, 20, 1, 1), 0));

	RegionNode.insert (root, new DRectangle (10, 10, 30, 20), 1, 0);
	RegionNode.insert (root, new DRectangle (40, 10, 20, 20), 1, 0);
	RegionNode.insert (root, new DRectangle (70, 70, 30, 30), 1, 0);

	assertTrue (root.isCovered (new DRectangle (10, 10, 30, 20), 0), "a window again");
	assertTrue (root.isCovered (new DRectangle (20, 15, 35, 10), 0), "across two adjoining windows");
	assertTrue (root.isCovered (new DRectangle (80, 80, 50, 50), 0), "partly outside the world");
	assertFalse (root.isCovered (new DRectangle (20, 15, 45, 10), 0), "past the second window");
	assertFalse (root.isCovered (new DRectangle (5, 15, 10, 10), 0), "before the first window");
	assertFalse (root.isCovered (new DRectangle (20, 25, 10, 10), 0), "above the first window");
    }
}
