package PriveRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * CommModulEncode as a library against the spatial server stand-in: joins, whole relations, sizes,
 * the catalog, dropping and closing, and the rules of conditions, order, groups and nearest that the
 * browser's queries rest on. Checked against the example data: districts Alpha (5..45, 5..45), Beta
 * (55..95, 5..45), Gamma (5..45, 55..95) and the triangle Delta (55 55, 95 55, 75 95); towns
 * Quillmere (20 20), Tarnwick (30 35), Vellsby (70 25), Norrowby (25 70), Pellbrook (75 70),
 * Orriston (80 62) and Mistlow (50 50), which lies in no district.
 */
class CommModuleTest {

    /** A connection whose current folder is demo's, where the example relations are. */
    static CommModulEncode demo () throws Exception {
	CommModulEncode comm = StandIn.connect ();
	assertEquals ("demo", comm.chooseCatalogEntry ("demo"));
	return comm;
    }

    /** A fresh folder in the stand-in's data, made the connection's current folder with cdd. */
    static File folder (CommModulEncode comm) throws Exception {
	File dir = Files.createTempDirectory (StandIn.start ().toPath (), "comm").toFile ();
	// as lock () does, so that the keep-alive's ping cannot come between the line and its reply
	synchronized (comm) {
	    while (!comm.mutexOK) Thread.sleep (10);
	    assertEquals ("", comm.send ("cdd " + dir));
	}
	return dir;
    }

    /** Writes relation NAME with attributes loc (of the given type) and name, and the tuples. */
    static void write (File dir, String name, String type, List<String> tuples) throws Exception {
	List<String> lines = new ArrayList<> (List.of ("{name " + name + "} {type relation} {attributes {{loc " + type + "} {name string}}}"));
	lines.addAll (tuples);
	Files.write (new File (dir, name + ".asc").toPath (), lines);
    }

    /** The pairs of a join, each as the two names and the two stored positions jointid gives. */
    static List<String> pairs (CommModulEncode comm, String j, Relation left, String cond, Relation right) {
	List<String> l = new ArrayList<> ();
	for (String[][] p = comm.first (j, left, cond, right); p != null; p = comm.next (j, left, cond, right)) {
	    int[] ids = comm.jointid (j);
	    l.add (p[0][1] + " " + p[1][1] + " " + ids[0] + " " + ids[1]);
	}
	return l;
    }

    /** The drawables as the text they are stored in. */
    static List<String> text (List<?> drawables) {
	return drawables.stream ().map (d -> ((Drawable)d).toASCII ().trim ()).toList ();
    }

    @Test
    void joinsTheDistrictsWithTheTownsInThem () throws Exception {
	CommModulEncode comm = demo ();
	Relation demo = new Relation (comm, "demo"), towns = new Relation (comm, "towns");
	String j = comm.openJoin ("demo", "towns", "intersects");
	// Beta (and so Vellsby) is left out by the condition; Mistlow pairs with no district
	assertEquals (List.of ("Alpha Quillmere 0 0", "Alpha Tarnwick 0 1", "Gamma Norrowby 2 3",
			       "Delta Pellbrook 3 4", "Delta Orriston 3 5"),
		      pairs (comm, j, demo, "name != \"Beta\"", towns));
	comm.closeJoin (j);
	assertEquals (7, comm.getLength (towns));
	comm.close ();
    }

    @Test
    void joinsOnlyObjectsThatShareAPoint () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	File dir = folder (comm);
	// Near lies just below Mistlow, Edge has Mistlow on its border; no other town is near either
	write (dir, "probe", "polygon", List.of ("{polygon 46 46 54 46 54 49 46 49} {Near}", "{polygon 40 50 60 50 60 40} {Edge}"));
	Relation probe = new Relation (comm, "probe");
	String j = comm.openJoin ("towns", "probe", "intersects");
	assertEquals (List.of ("Mistlow Edge 6 1"), pairs (comm, j, towns, "", probe));
	comm.closeJoin (j);
	comm.close ();
    }

    @Test
    void getsAndStreamsAWholeRelation () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	List<String> all = List.of ("point 20.0 20.0", "point 30.0 35.0", "point 70.0 25.0", "point 25.0 70.0",
				    "point 75.0 70.0", "point 80.0 62.0", "point 50.0 50.0");
	assertEquals (all, text (Arrays.asList (comm.getRelation (towns))));
	SandFrame.Collector streamed = new SandFrame.Collector ();
	comm.insertRelation (towns, streamed);
	assertEquals (all, text (streamed));
	comm.close ();
    }

    @Test
    void getRelationGivesUpBeyondAThousandObjects () throws Exception {
	CommModulEncode comm = demo ();
	File dir = folder (comm);
	List<String> points = new ArrayList<> ();
	for (int i = 0; i < 1001; i++) points.add ("{point " + i % 100 + " " + i / 100 + "} {p" + i + "}");
	write (dir, "over", "point", points);
	write (dir, "full", "point", points.subList (0, 1000));
	assertNull (comm.getRelation (new Relation (comm, "over")));
	assertEquals (1000, comm.getRelation (new Relation (comm, "full")).length);
	comm.close ();
    }

    @Test
    void countsTheObjectsInAWindowAndTheTuples () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	// Quillmere, Tarnwick, and Mistlow on the corner
	assertEquals (3, comm.getWindowSize (towns, "{rectangle 0 0 50 50}"));
	assertEquals (0, comm.getWindowSize (towns, "{rectangle 0 80 100 100}"));
	// an error reply is no number, and leaves the connection usable
	towns.spatialTable = "nosuch";
	assertThrows (NumberFormatException.class, () -> comm.getWindowSize (towns, "{rectangle 0 0 50 50}"));
	assertEquals (7, assertTimeoutPreemptively (Duration.ofSeconds (5), () -> comm.getLength (towns)));
	assertEquals (5, comm.getLength ("roads"));
	comm.close ();
    }

    @Test
    void addsAndRemovesCatalogEntries () throws Exception {
	CommModulEncode comm = StandIn.connect ();
	assertTrue (comm.insertIntoCatalog ("extra", "planar"));
	assertTrue (List.of (comm.getCatalogList ()).contains ("extra"));
	assertTrue (comm.removeFromCatalog ("extra"));
	assertFalse (List.of (comm.getCatalogList ()).contains ("extra"));
	assertFalse (comm.removeFromCatalog ("extra"));
	comm.close ();
    }

    @Test
    void dropsRelationsAndCloses () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	File dir = folder (comm);
	Relation selection = comm.createRandomRelation (towns);
	comm.fillByQuery (selection, towns, "{rectangle 0 0 50 50}", "");
	assertTrue (comm.saveGroup (selection.table, selection.spatialIndex, "saved"));
	// three towns more, written back when the relation is closed
	Relation saved = new Relation (comm, "saved");
	comm.fillByQuery (saved, towns, "{rectangle 50 50 100 100}", "");
	comm.close (saved);
	assertEquals (1 + 6, Files.readAllLines (new File (dir, "saved.asc").toPath ()).size ());
	assertTrue (comm.drop ("saved"));
	assertFalse (new File (dir, "saved.asc").exists ());
	assertFalse (List.of (comm.getRelationList ()).contains ("saved"));
	assertFalse (comm.drop ("saved"));
	// the selection goes as the browser drops it
	comm.close (selection);
	comm.drop (selection);
	assertFalse (comm.drop (selection.relName));
	comm.close ();
	assertTrue (comm.socket.isClosed ());
    }

    @Test
    void conditionsCompareNumbersAsNumbersElseAsText () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	// pop as a number (as text "800" > "1000" and all 7 would pass); name against county as text,
	// where Quillmere < Southmoor and Norrowby < Northfell
	String[][] cases = {{"pop > \"1000\"", "4"}, {"county == \"Northfell\"", "3"}, {"name > county", "5"}};
	for (String[] c : cases) {
	    Relation into = comm.createRandomRelation (towns);
	    comm.fillByQuery (into, towns, "{rectangle 0 0 100 100}", c[0]);
	    assertEquals (Integer.parseInt (c[1]), comm.getLength (into), c[0]);
	    comm.drop (into);
	}
	comm.close ();
    }

    @Test
    void browsesInTheOrderOfTheTypeAttributeAndStopsAtTheEnd () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	// pop in numeric order (450, 800, …), not in text order ("1200" first)
	assertEquals ("Norrowby", comm.first (towns, "pop", "")[1]);
	assertEquals ("Tarnwick", comm.next (towns, "pop", "")[1]);
	// stored order when the type names no attribute
	assertEquals ("Quillmere", comm.first (towns, "none", "")[1]);
	assertEquals ("Tarnwick", comm.next (towns, "none", "")[1]);
	// the browse holds only what meets the condition
	assertEquals ("Mistlow", comm.first (towns, "name", "pop > \"2000\"")[1]);
	assertEquals ("Vellsby", comm.next (towns, "name", "pop > \"2000\"")[1]);
	assertNull (comm.next (towns, "name", "pop > \"2000\""));
	assertNull (comm.first (towns, "name", "pop > \"5000\""));
	comm.close ();
    }

    @Test
    void streamsTheGroupOfTheCurrentTuple () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	SandFrame.Collector group = new SandFrame.Collector ();
	// by county: Midvale alone, then the three towns of Northfell
	assertEquals ("Mistlow", comm.first (towns, "county", "loc", group, "")[1]);
	assertEquals (List.of ("point 50.0 50.0"), text (group));
	group.clear ();
	assertEquals ("Norrowby", comm.next (towns, "county", "", "loc", group)[1]);
	assertEquals (List.of ("point 25.0 70.0", "point 75.0 70.0", "point 80.0 62.0"), text (group));
	// the group holds only the tuples that meet the condition
	group.clear ();
	comm.first (towns, "county", "loc", group, "pop > \"1000\"");
	group.clear ();
	assertEquals ("Pellbrook", comm.next (towns, "county", "pop > \"1000\"", "loc", group)[1]);
	assertEquals (List.of ("point 75.0 70.0"), text (group));
	comm.close ();
    }

    @Test
    void setsToTheNearestObject () throws Exception {
	CommModulEncode comm = demo ();
	Relation towns = new Relation (comm, "towns");
	// Orriston (80 62) rather than Pellbrook (75 70)
	assertEquals ("Orriston", comm.setToNearest (towns, new DPoint (78, 64))[1]);
	assertEquals ("Norrowby", comm.setToNearest (towns, new DPoint (0, 100))[1]);
	comm.close ();
    }
}
