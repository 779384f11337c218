package PriveRel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import PriveRel.SQLAccess.HybridPGSQLLayer;

import org.junit.jupiter.api.Test;

/**
 * The browser with -proxy: the auto-displayed relations of a catalog entry
 * come from PostgreSQL, through the proxy, as the database of the entry's name.
 */
public class HybridLayerTest {

    @Test
    void drawsTheAutoDisplayedRelationsFromPostgresqlThroughTheProxy () throws Exception {
	StandIn.start ();
	StandIn.registry ();
	MelmeDor.ProxyCentral.main (new String[] {"postgresql://priverel:priverel@localhost/demo"});
	SandFrame f = Frames.open ("demo", "-server", "localhost", "-proxy", "postgresql://priverel:priverel@localhost");
	assertTrue (f.dt.lys.elementAt (1) instanceof HybridPGSQLLayer);
	assertTrue (f.dt.lys.elementAt (2) instanceof HybridPGSQLLayer);
	assertEquals (Color.blue.getRGB () & 0xffffff, Frames.pixel (f, 30, 35));    // Tarnwick
	assertEquals (Color.red.getRGB () & 0xffffff, Frames.pixel (f, 40, 25));     // East Road
	f.clean_and_exit ();
    }
}
