package PriveRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The data jobs of the browser: load a folder of relations, convert GML,
 * localize and upload a relation.
 */
public class DataJobsTest {

    /** Answers the location dialog. */
    static void location (SandFrame f, String command, String folder) throws Exception {
	Frames.command (f, command);
	ChooseLocation cl = Frames.showing (ChooseLocation.class);
	SwingUtilities.invokeAndWait (() -> { cl.loc.setText (folder); cl.ok.doClick (); });
	Frames.settle (f);
    }

    @Test
    void loadsAFolderOfRelationFilesIntoTheCatalog () throws Exception {
	File data = StandIn.start ();
	Path folder = Files.createTempDirectory ("load");
	Files.writeString (folder.resolve ("hamlets.asc"), "{name hamlets} {type relation} {attributes {{loc point} {name string}}}\n"
			   + "{point 10 20} {Ashby}\n{point 30 40} {Brent}\n");
	SandFrame f = Frames.start ("-server", "localhost");
	location (f, "Load folder...", folder.toString ());
	assertEquals ("Loaded the relations of " + folder + ".", f.status.getText ());
	Frames.choose (f, "hamlets");
	assertEquals (2, f.comm.getLength (f.current));
	assertEquals (java.awt.Color.black.getRGB () & 0xffffff, Frames.pixel (f, 30, 40));

	location (f, "Load folder...", Files.createTempDirectory ("empty").toString ());
	assertTrue (f.status.getText ().startsWith ("Cannot load"));
	f.clean_and_exit ();
    }

    static final String GMLDOC = "<?xml version='1.0'?>\n"
	+ "<FeatureCollection xmlns:gml='http://www.opengis.net/gml' xmlns='http://example.org/x'>\n"
	+ " <gml:featureMember><Well gml:id='w1'><at><gml:Point><gml:coordinates>12.5,40</gml:coordinates></gml:Point></at></Well></gml:featureMember>\n"
	+ " <gml:featureMember><Brook><gml:name>Brook One</gml:name><course><gml:LineString>"
	+ "<gml:posList>10 10 20 15 30 10</gml:posList></gml:LineString></course></Brook></gml:featureMember>\n"
	+ " <gml:featureMember><Field fid='f9'><area><gml:Polygon><gml:exterior><gml:LinearRing>"
	+ "<gml:pos>0 0</gml:pos><gml:pos>8 0</gml:pos><gml:pos>8 8</gml:pos><gml:pos>0 0</gml:pos>"
	+ "</gml:LinearRing></gml:exterior><gml:interior><gml:LinearRing><gml:posList>1 1 2 1 2 2 1 1</gml:posList>"
	+ "</gml:LinearRing></gml:interior></gml:Polygon></area></Field></gml:featureMember>\n"
	+ "</FeatureCollection>\n";

    @Test
    void readsPointsLineStringsAndOuterRingsWithTheFeatureNames () throws Exception {
	Path gml = Files.createTempFile ("features", ".gml");
	Files.writeString (gml, GMLDOC);
	assertEquals ("{name wet} {type relation} {attributes {{loc point} {name string}}}\n"
		      + "{point 12.5 40} {w1}\n{path 10 10 20 15 30 10} {Brook One}\n{polygon 0 0 8 0 8 8 0 0} {f9}\n",
		      SandFrame.readGML (gml.toUri ().toString (), "wet"));
    }

    @Test
    void convertsAGmlDocumentIntoARelationThatOpens () throws Exception {
	Path gml = Files.createTempFile ("features", ".gml");
	Files.writeString (gml, GMLDOC);
	SandFrame f = Frames.start ("-server", "localhost");
	Frames.command (f, "Convert GML...");
	ChooseDataFile d = Frames.showing (ChooseDataFile.class);
	SwingUtilities.invokeAndWait (() -> { d.of.setText (gml.toUri ().toString ()); d.nf.setText ("wet"); d.ok.doClick (); });
	Frames.settle (f);
	assertEquals ("Converted " + gml.toUri () + " into wet.", f.status.getText ());
	Frames.choose (f, "wet");
	assertEquals (3, f.comm.getLength (f.current));

	int folders = new File (".").list ().length;
	Frames.command (f, "Convert GML...");
	ChooseDataFile bad = Frames.showing (ChooseDataFile.class);
	SwingUtilities.invokeAndWait (() -> { bad.of.setText ("file:/no/such.gml"); bad.nf.setText ("none"); bad.ok.doClick (); });
	Frames.settle (f);
	assertTrue (f.status.getText ().startsWith ("Cannot read file:/no/such.gml"));
	assertEquals (folders, new File (".").list ().length);
	f.clean_and_exit ();
    }

    @Test
    void localizesAndUploadsTheCurrentRelation () throws Exception {
	File data = StandIn.start ();
	new File (data, "mine").mkdir ();
	SandFrame f = Frames.open ("demo", "-server", "localhost", "-useappoint", "1");
	location (f, "Localize...", "mine");
	assertEquals ("Copied demo into mine.", f.status.getText ());
	assertEquals (5, Files.readAllLines (new File (data, "mine/demo.asc").toPath ()).size ());
	location (f, "Localize...", "mine");
	assertEquals ("File already exists.", f.status.getText ());
	location (f, "Localize...", "nowhere");
	assertEquals ("Path not found.", f.status.getText ());

	upload (f, "planar", "demo2");
	assertEquals ("Uploaded demo as demo2.", f.status.getText ());
	assertEquals (4, f.comm.getLength ("demo2"));
	upload (f, "planar", "demo");
	assertEquals ("Cannot upload demo as demo.", f.status.getText ());
	f.comm.drop ("demo2");
	f.clean_and_exit ();
    }

    static void upload (SandFrame f, String location, String name) throws Exception {
	Frames.command (f, "Upload...");
	ChooseUploadLocation u = Frames.showing (ChooseUploadLocation.class);
	SwingUtilities.invokeAndWait (() -> { u.ul.setText (location); u.rn.setText (name); u.em.setText ("a@b.example"); u.ok.doClick (); });
	Frames.settle (f);
    }
}
