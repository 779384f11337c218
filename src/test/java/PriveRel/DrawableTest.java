package PriveRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Shapes read back from the text the server stores them in, and the rectangle tests that decide
 * which shapes a window shows.
 */
class DrawableTest {

    static DPoint[] points(double... v) {
        DPoint[] p = new DPoint[v.length / 2];
        for (int i = 0; i < p.length; i++) p[i] = new DPoint(v[2 * i], v[2 * i + 1]);
        return p;
    }

    @Test
    void parseDrawableReadsEveryKindBackFromToASCII() {
        Drawable[] kinds = {
            new DPoint(1.5, -2), new DLine(0, 0, 3, 4), new DRectangle(-10, 5, 30, 20),
            new DPolygon(points(0, 0, 4, 0, 0, 3)), new DPath(points(0, 0, 4, 0, 4, 3)),
            new DSPoint(10, 20), new DSLine(170, 10, -170, 10),
            new DSPolygon(points(0, 0, 10, 0, 5, 8)), new DSPath(points(0, 0, 10, 0, 5, 8)) };
        for (Drawable d : kinds) {
            String text = d.toASCII();
            for (String s : new String[] {text, "{" + text + "}\n"}) {
                Drawable back = Drawable.parseDrawable(s);
                assertNotNull(back, s);
                assertEquals(d.getClass(), back.getClass(), s);
                assertEquals(text, back.toASCII(), s);
            }
        }
    }

    @Test
    void equalRectanglesAndLinesHashAlike() {
        assertEquals(new DRectangle(1, 2, 3, 4).hashCode(), new DRectangle(1, 2, 3, 4).hashCode());
        assertEquals(new DSLine(10, 20, 30, 40).hashCode(), new DSLine(30, 40, 10, 20).hashCode());
    }

    @Test
    void parseDrawableGivesNullForJunk() {
        for (String s : new String[] {"", "{}", "circle 1 2 3", "point 1", "line 1 2 3 x", "polygon 1 2 3", "spath"})
            assertNull(Drawable.parseDrawable(s), s);
    }

    @Test
    void intersectsTestsTheShapeNotItsBoundingBox() {
        DRectangle window = new DRectangle(0, 0, 10, 10);
        assertTrue(new DLine(-5, 5, 15, 5).intersects(window), "crosses with both ends outside");
        assertFalse(new DLine(-5, 26, 26, -5).intersects(window), "passes beside, boxes overlap");
        assertFalse(new DLine(20, 0, 30, 0).intersects(window), "in line with the south side, beyond it");
        assertTrue(new DPolygon(points(-100, -100, 100, -100, 0, 100)).intersects(window), "window inside polygon");
        assertFalse(new DPolygon(points(11, -5, 30, -5, 11, 14)).intersects(window), "polygon beside, boxes overlap");
        assertFalse(new DPath(points(-100, -100, 100, -100, 0, 100)).intersects(window), "open path around window");
    }
}
