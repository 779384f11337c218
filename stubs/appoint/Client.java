package appoint;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * A stand-in for the external file-transfer client, which can't be had here. It copies files
 * between a local folder and the spatial server stand-in's data folder: the system property
 * appoint.folder, stubs/data by default.
 */
public class Client {
    final Path folder;

    public Client () {
	folder = Paths.get (System.getProperty ("appoint.folder", "stubs/data"));
    }

    /**
     * Copies the file named fileName, the first found under the data folder, into localDir.
     */
    public void receiveFile (String fileName, String localDir) throws IOException {
	try (Stream<Path> files = Files.walk (folder)) {
	    Path p = files.sorted ().filter (f -> f.getFileName ().toString ().equals (fileName)).findFirst ()
		.orElseThrow (() -> new FileNotFoundException (fileName));
	    Files.copy (p, Paths.get (localDir, fileName), StandardCopyOption.REPLACE_EXISTING);
	}
    }

    /**
     * Nothing to do: a local copy is readable as soon as it is received.
     */
    public void makeFileAvailable (String fileName, String localDir, boolean b) {
    }

    /**
     * Copies dir/fileName into the data folder. It arrives whole (copied under another name, then
     * renamed), since the server takes up an upload as soon as the file is there.
     */
    public void sendFile (String fileName, String dir) throws IOException {
	Path part = Files.copy (Paths.get (dir, fileName), folder.resolve (fileName + ".part"), StandardCopyOption.REPLACE_EXISTING);
	Files.move (part, folder.resolve (fileName), StandardCopyOption.ATOMIC_MOVE);
    }
}
