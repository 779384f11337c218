package PriveRel;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test helper: one spatial server stand-in for the whole test run, on a free
 * port that CommModulEncode is pointed at, serving a fresh copy of the
 * example data.
 */
public class StandIn {
    static File data;
    static Registry registry;

    /** Starts the stand-in once and returns its data folder. */
    public static synchronized File start () throws Exception {
	if (data != null) return data;
	Path copy = Files.createTempDirectory ("standin");
	try (Stream<Path> s = Files.walk (Path.of ("stubs/data"))) {
	    for (Path p : (Iterable<Path>) s::iterator)
		Files.copy (p, copy.resolve (Path.of ("stubs/data").relativize (p).toString ()), StandardCopyOption.REPLACE_EXISTING);
	}
	data = copy.toFile ();
	try (ServerSocket free = new ServerSocket (0)) {
	    CommModulEncode.portNumber = free.getLocalPort ();
	}
	System.setProperty ("appoint.folder", data.getPath ());
	Thread t = new Thread (() -> {
		try {
		    standin.SpatialServer.main (new String[] {data.getPath (), "" + CommModulEncode.portNumber});
		} catch (Exception e) {
		    e.printStackTrace ();
		}
	});
	t.setDaemon (true);
	t.start ();
	for (int i = 0; ; i++) {
	    try (Socket s = new Socket ("localhost", CommModulEncode.portNumber)) {
		return data;
	    } catch (Exception e) {
		if (i > 100) throw e;
		Thread.sleep (100);
	    }
	}
    }

    /** An RMI registry on its usual port, made once for the proxy's tests. */
    public static synchronized void registry () throws Exception {
	if (registry == null) registry = LocateRegistry.createRegistry (Registry.REGISTRY_PORT);
    }

    /** A connection to the stand-in, as the browser makes it. */
    public static CommModulEncode connect () throws Exception {
	start ();
	return new CommModulEncode (System.err::println, "localhost");
    }
}
