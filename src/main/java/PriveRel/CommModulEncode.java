/*
 * Client side of a line-based text protocol with a relation server, over one socket shared by
 * every method and by a background keep-alive thread. Most calls send one command line and read
 * one reply line through send. Bulk replies (records, relation dumps, images) arrive as a
 * zlib-compressed stream read straight from the socket, with records split on zero bytes. Every
 * use of the socket is bracketed by lock and unlock, so public methods take the lock and call
 * private helpers that assume it is already held. Relations can be copied in and out through text
 * files whose first line holds a property line and whose later lines each hold one record.
 */
package PriveRel;

import appoint.Client;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * The static serverName is shared by all instances, so constructing one with an explicit server
 * also changes the host that later default-constructed instances try first.
 */
public class CommModulEncode implements CommModule {
    static String serverName = "priverel-server.example";
    static String localServer = "localhost";
    static int portNumber = 2541;
    PrintWriter snd;
    BufferedReader rcv;
    Socket socket;
    /**
     * Flag behind lock and unlock; true means the socket is free. It is volatile so a waiting
     * thread sees unlock's write.
     */
    volatile boolean mutexOK;
    KeepAlive ka;
    /**
     * Incremented by privOpenTable and decremented by privCloseTable, so it tracks tables opened
     * through this object minus those closed.
     */
    int tableCount;
    StatusMessage sm;
    boolean directConnection = false;

    public CommModulEncode (StatusMessage sm, String server) throws java.io.IOException, java.net.UnknownHostException {
	serverName = server;
	// Marks the connection as direct before setup runs, which makes setup throw rather than fall
	// back to the local host.
	directConnection = true;
	setup (sm);
    }
    
    public CommModulEncode (StatusMessage sm) throws java.io.IOException, java.net.UnknownHostException {
	setup (sm);
    }

    /**
     * Opens the socket, wraps its streams, and then starts the keep-alive thread, so the thread
     * never sees null streams. The status sink is stored last and is used by send for error text.
     */
    protected void setup (StatusMessage sm) throws java.io.IOException, java.net.UnknownHostException {
	    try {
		socket = new Socket (serverName, portNumber);
	    } catch (Exception e) {
		// Only a connection through the default server falls back to the local host. A direct
		// connection gets no second attempt: its failure is thrown.
		if (!directConnection) {
		    socket = new Socket (localServer, portNumber);
		}
		else throw e;
	    }
	// The reader and writer use the platform default charset; the compressed replies bypass them
	// and read the raw socket stream.
	rcv = new BufferedReader (new InputStreamReader (socket.getInputStream ()));
	snd = new PrintWriter (socket.getOutputStream ());
	ka = new KeepAlive (this);
	mutexOK = true;
	tableCount = 0;
	this.sm = sm;
    }

    /**
     * Background thread that sends "ssc" every 180000 ms (three minutes) while holding the
     * encoder's lock, so it never interleaves with a command in progress. A failed send is ignored
     * and the loop keeps going.
     */
    static class KeepAlive extends Thread {
	boolean endNow;
	private final CommModulEncode encoder;
	
	KeepAlive (CommModulEncode encode) {
	    encoder = encode;
	    endNow = false;
	    // The thread starts as soon as it is constructed, so the encoder's streams must be ready
	    // before this constructor runs.
	    start ();
	}

	public void run () {
	    while (!endNow) {
		try {
		    encoder.lock();
		    encoder.send ("ssc"); 
		} catch (java.io.IOException e) {
		} finally {
		    encoder.unlock();
		}
		// An interrupt during the sleep ends the loop, which is how close stops the thread without
		// waiting out the three minutes.
		try {
		    Thread.sleep (180000);
		} catch (Exception e) {
		    break;
		}
	    }
	}

	/**
	 * Setting endNow stops a thread that is between rounds; the interrupt wakes one that is
	 * sleeping.
	 */
	void close () {
	    endNow = true;
	    interrupt ();
	}
    }

    /**
     * Synchronized so only one thread at a time tests and sets the flag. A thread spinning here
     * holds the monitor, so other callers queue on it. The lock is not reentrant: a thread that
     * holds it and calls lock again waits forever, which is why private helpers never lock.
     */
    private synchronized void lock () {
	while (!mutexOK) try {Thread.sleep (100);} catch (Exception e) {}
	mutexOK = false;
    }

    /**
     * Not synchronized; the volatile write is enough for the spinning thread in lock to see it.
     */
    private void unlock () {
	mutexOK = true;
    }
    /**
     * Expects one line of text and returns it.
     * @param msg a command in the server's language
     * @exception IOException if connection on the socket stopped
     */
    public String send (String msg) throws java.io.IOException {
	// Caller must hold the lock. Each command is exactly one line, and each reply is exactly one
	// line read back at once.
	try{
	    snd.println (msg);
	    snd.flush ();
	    String result = rcv.readLine ();
	    // readLine returns null at end of stream, which is turned into an IOException so every
	    // caller handles a dropped link the same way.
	    if (result == null) throw new IOException ("Connection closed");
	    return result;
	} catch (java.io.IOException e) {
	    System.err.println ("send: - comm error, " + msg + "; " + e.toString ());
	    sm.setText ("Link to the server went down.  Restart the applet.");
	    throw e;
	}
    }

    public Image getImageFromFilename (String filename) {
	return getImageFromFilename (filename, null);
    }
    
    /**
     * Requests an image from the server and reads the compressed image data sent in return.
     * @param filename the name of the image on the server
     */
    public Image getImageFromFilename (String filename, Component comp) {
	// The reply is read in 512-byte pieces into a buffer that grows by copying. For example, reads
	// of 512 and then 300 bytes leave an 812-byte array after two copies.
	int piece = 512;
	byte[] acc = new byte[0], mem = new byte[0];
	// The reply is read straight from the socket, so the keep-alive must not send in between.
	lock ();
	try {
	    byte[] read;
	    // The trailing word tells the server whether a caller component was supplied: "exception"
	    // without one, "noexception" with one.
	    if (comp == null)
		snd.println ("gid " + filename + " exception");
	    else
		snd.println ("gid " + filename + " noexception");
	    snd.flush ();
	    InflaterInputStream di;
	    // The image bytes are inflated from the raw socket stream until it reports end of data,
	    // bypassing the line reader.
	    di = new InflaterInputStream (socket.getInputStream ());
	    int count;
	    do {
		read = new byte [piece] ;
		count = di.read (read);
		if (count != -1) {
		    mem = new byte [acc.length + count];
		    System.arraycopy (acc, 0, mem, 0, acc.length);
		    System.arraycopy (read, 0, mem, acc.length, count);
		    acc = mem;
		}
	    } while (count != -1);
	    Toolkit tk = Toolkit.getDefaultToolkit ();
	    // createImage only decodes the bytes lazily, so the tracker wait below is what makes the
	    // returned image fully loaded.
	    Image im = tk.createImage (acc);
	    // Without a component of the caller's, a plain one serves the tracker.
	    MediaTracker jt = new MediaTracker (comp != null ? comp : new java.awt.Canvas ());
	    jt.addImage (im, 0);
	    try {
		jt.waitForID (0); //wait until it's loaded
	    } catch (InterruptedException e) {
	    }
	    return im;
	} catch (java.io.IOException e) {
	    // A read failure gives null instead of throwing; the finally block still releases the
	    // lock.
	    return null;
	} finally {
	    unlock ();
	}
    }

    /**
     * Caller must hold the lock; the "flt" reply is a compressed record stream rather than a line.
     */
    private void getWholeGroup (String rel, String ind, InsertBatch mb) {
	snd.println ("flt " + rel + " " + ind);
	snd.flush ();
	getBatch (mb);
    }

    /**
     * Inflates the socket stream in 5000-byte reads and hands each zero-terminated record to the
     * batch. A record split across reads is joined through the accumulator: reading "ab\0c" and
     * then "d\0" inserts "ab" and then "cd". Bytes after the last zero when the stream ends are
     * never inserted.
     */
    private void getBatch (InsertBatch mb) {
	byte messyParts[] = new byte[5000];
	try {
	    final int batchSize = 5000;
	    InflaterInputStream joiner = new InflaterInputStream (socket.getInputStream ());
	    int howMuchWeRead = 0;
	    String accumulator = "";
	    while ((howMuchWeRead=joiner.read(messyParts, 0, batchSize))!=-1) {
		int start=0;
		for (int i=0; i<howMuchWeRead; i++)
		    if (messyParts [i]==0) {
			// The accumulator holds the tail of the previous read, so it is prepended before being
			// cleared.
			mb.insertItem (accumulator + (new String(messyParts, start, i-start)));
			start = i+1;
			accumulator = "";
		    }
		accumulator += new String (messyParts, start, howMuchWeRead-start);
	    }
	} catch (Exception e) {
	    sm.setText ("Link to the server went down.  Restart the applet.");
	    System.err.println ("CommModul:  Problem getting batch. " + e.toString ());
	}
    }

    /**
     * Caller must hold the lock; the counter moves even if the send then fails.
     */
    private String privOpenTable (String rel) throws java.io.IOException {
	++tableCount;
	return send ("otb " + rel);
    }

    /**
     * Opens a relation on the server
     * @param rel a relation to open
     * @return handle in the server
     * @exception IOException if connection on the socket stopped
     */
    public String openTable (String rel) throws java.io.IOException {
	lock ();
	try {
	    return privOpenTable (rel);
	} finally {
	    unlock ();
	}
    }

    /**
     * Each attribute is appended with a leading space, so the names and types go out as one
     * space-separated list after the new name. The reply is not checked; only an I/O failure gives
     * false.
     */
    private boolean createNewRelation (String newIdent, String atrs[]) {
	try {
	    String declarations = "";
	    for (int i=0; i<atrs.length; i++)
		declarations += " " + atrs [i];
	    send ("cnr " + newIdent + declarations);
	    return true;
	} catch (java.io.IOException e) {
	}
	return false;
    }

    private String[] getAttributesandTypes (Relation rel) {
	try {
	    String results = send ("gta " + rel.relName);
	    // Drops the first and last character of the reply, then splits on each of '}', ' ' and
	    // '{'. For a reply "{{a int} {b str}}" the inner text is "{a int} {b str}" and the result
	    // is a, int, b, str.
	    String setString = results.substring (1, results.length ()-1);
	    StringTokenizer atndst = new StringTokenizer (setString, "} {");
	    int stcount = atndst.countTokens ();
	    String atrsns [] = new String [stcount];
	    for (int i=0; i<stcount; i++)
		atrsns [i] = atndst.nextToken ();
	    return atrsns;
	} catch (java.io.IOException e) {
	}
	return null;
    }

    /**
     * Only --relation portion of the relational object will be copied over.
     */
    private boolean copyRelation (Relation rel, CommModule remote,  String localFile, Client client, String remoteServerFile) {
	try {
	    CommModulEncode rm = (CommModulEncode) remote;
	    String remWorld, localTable, localIndexTable;

	    // A relation without a spatial index is rejected before anything is sent.
	    if (rel.spatialIndex==null || rel.spatialIndex.equals (""))
		return false;

	    remWorld = rm.getWorld (rel.relName + "." + rel.spatialIndex);
 	    if (remWorld==null || remWorld.equals (""))
		return false;

	    // The remote world string must parse to a DRectangle or the cast throws and the copy
	    // returns false.
	    DRectangle realWorld = (DRectangle) Drawable.parseDrawable (remWorld);
	    
	    // The index bounds go out as two corners. A world of x -180, y -90, width 360, height 180
	    // sends "-180.0 -90.0 180.0 90.0".
	    String cmd = "cni " + localFile + "." + rel.spatialIndex + " " + localFile + " " + rel.spatialIndex + " "
		+ realWorld.x + " " + realWorld.y + " " + (realWorld.x + realWorld.width) + " " + (realWorld.y + realWorld.height);
	    
 	    // The index type is "lrectangle" for a spherical relation and "rectangle" otherwise.
 	    if (rel.isSpherical ()) cmd += " lrectangle";
 	    else cmd += " rectangle";
	    
	    send (cmd);
	    
	    localTable = privOpenTable (localFile);
	    localIndexTable = privOpenTable (localFile + "." + rel.spatialIndex);

	    // A fresh directory named after the current time in milliseconds receives the downloaded
	    // file.
	    String dirName = "./Local_" + System.currentTimeMillis ();
	    File workingDir = new File (dirName);
	    workingDir.mkdir ();
	    dirName = workingDir.getAbsolutePath () + "/";

	    String filename = remoteServerFile + ".asc";
	    client.receiveFile (filename, dirName);

	    try {
		// A failure to make the file available is ignored; opening the file below is what fails if
		// it is really absent.
		client.makeFileAvailable (filename, dirName, true);
	    } catch (Exception e) {}

	    BufferedReader fileReader = new BufferedReader (new FileReader (dirName + remoteServerFile + ".asc"));
	    try {
		String nextLine;
		boolean firstLine = true;
		while ((nextLine = fileReader.readLine ())!=null) {
		    // The first line is the property line and is skipped; every later line is one record
		    // inserted into both the table and its index.
		    if (firstLine) {
			firstLine = false;
		    } else {
			send ("itr " + localTable + " " + localIndexTable + " " + nextLine);
		    }
		}
	    } finally {
		fileReader.close ();
	    }
	    // Both handles are closed so tableCount returns to its value before the copy.
	    privCloseTable (localTable);
	    privCloseTable (localIndexTable);

	    return true;
	} catch (Exception e) {}
	return false;
    }

    /**
     * Only --relation portion of the relational object will be copied over.
     * The method requires the relation to have the field spatialIndex set up.
     */
    public boolean localizeRel (Relation rel, CommModule remote, String relName, String tempDir, Client client, StatusMessage sm, String remoteServerFile) {

	// The outcome is reported twice: through the boolean result and through a message on the
	// status sink for each failure path.
	lock ();
	boolean status = true;
	try {
	    String cddResult = "";
	    // An empty temp directory skips the "cdd" change, and the empty default result then counts
	    // as success.
	    if (!tempDir.equals (""))
		cddResult = send ("cdd " + tempDir);

	    if (cddResult.equals ("")) {
		// An empty "cfe" reply means no relation of that name exists yet and the copy may go
		// ahead. "error" means an I/O error, and any other reply means it already exists.
		String cfeResult = send ("cfe " + relName);

		if (cfeResult.equals ("")) {
		    CommModulEncode rm = (CommModulEncode) remote;
		    String atrsns [];
		    // The remote socket is shared with its keep-alive, so its lock is taken too.
		    rm.lock ();
		    try {
			atrsns = rm.getAttributesandTypes (rel);
		    } finally {
			rm.unlock ();
		    }

		    if (atrsns != null) {
			// Creation on this server comes first, so copyRelation has a relation to insert into.
			if (createNewRelation (relName, atrsns)) {
			    if (!copyRelation (rel, remote, relName, client, remoteServerFile)) {
				sm.setText ("Error copying relation.");	
				status = false;
			    }
			} else {
			    sm.setText ("Error creating local relation.");
			    status = false;
			}
		    } else {
			sm.setText ("Error cannot access current relation.");
			status = false;
		    }
		} else if (cfeResult.equals ("error")) {
		    sm.setText ("I/O error.");
			status = false;
		} else {
		    sm.setText ("File already exists.");
		    status = false;
		}
	    } else {
		sm.setText ("Path not found.");
		status = false;
	    }
 	} catch (java.io.IOException e) {
	    status = false;
	} catch (Throwable e) {
	    status = false;
	} finally {
	    unlock ();
	}
	return status;
    }

    /**
     * Caller must hold the lock. Writes the prefix as the first line of a file in the working
     * directory, then each zero-terminated record of the "gfr" stream on its own line, using the
     * same accumulator split as getBatch. Any failure gives false.
     */
    private boolean createAsciiVersion (Relation rel, String fileName, String asciiPrefix) {
	snd.println ("gfr " + rel.table);
	snd.flush ();
	byte messyParts[] = new byte[5000];
	try {
	    final int batchSize = 5000;
	    BufferedWriter fw = new BufferedWriter (new FileWriter ("./" + fileName, false));
	    try {
		fw.write (asciiPrefix, 0, asciiPrefix.length ());
		fw.newLine ();
		InflaterInputStream joiner = new InflaterInputStream (socket.getInputStream ());
		int howMuchWeRead = 0;
		String accumulator = "";
		while ((howMuchWeRead=joiner.read(messyParts, 0, batchSize))!=-1) {
		    int start=0;
		    // Records completed in this read are gathered first and written together after the
		    // read's tail is kept in the accumulator.
		    Vector lv = new Vector ();
		    for (int i=0; i<howMuchWeRead; i++)
			if (messyParts [i]==0) {
			    lv.addElement (accumulator + (new String(messyParts, start, i-start)));
			    start = i+1;
			    accumulator = "";
			}
		    accumulator += new String (messyParts, start, howMuchWeRead-start);
		    Enumeration e = lv.elements ();
		    while (e.hasMoreElements ()) {
			String s = (String) e.nextElement ();
			fw.write (s, 0, s.length ());
			fw.newLine ();
		    }
		}
	    } finally {
		fw.close ();
	    }
	} catch (Exception e) {
	    return false;
	}
	return true;
    }

    /**
     * Builds "{name X} {type relation} {attributes R}", where R is the raw "gta" reply. An empty
     * reply or any failure gives null.
     */
    private String createPropertyLine (Relation rel, String remoteName) {
	String prefix = "{name " + remoteName + "} {type relation} {attributes ";
	try {
	    String atrs = send ("gta " + rel.relName);
	    if (atrs == null || atrs.length ()<1) return null;
	    return prefix + atrs + "}";
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Asks the other connection for a file name with "urr", writes the relation to that file
     * locally, and sends it through the client. If anything fails after a name was returned, the
     * other side is told with "urf" and the local file is deleted in every case.
     */
    public boolean uploadRel (Relation rel, CommModule remote, String relName, String tempDir, Client client, StatusMessage sm) {
	lock ();
	boolean status = true;
	String actualRemoteName = null;
	try {
	    CommModulEncode rm = (CommModulEncode) remote;
	    rm.lock ();
	    try {
		actualRemoteName = rm.send ("urr " + relName + " " + tempDir);
	    } finally {
		rm.unlock ();
	    }
	    if (actualRemoteName!=null) {
		// The name comes from the other server and becomes a local file path, so it must resolve
		// inside the working directory before anything is written.
		if (!isInWorkingDir (actualRemoteName))
		    throw new IOException ("Invalid file name: " + actualRemoteName);
		String asciiPrefix = createPropertyLine (rel, relName);
		if (asciiPrefix!=null) {
		    if (createAsciiVersion (rel, actualRemoteName, asciiPrefix)) {
			client.sendFile (actualRemoteName, "./");
		    } else {
			sm.setText ("Cannot read the current relation.");
			status = false;
		    }
		} else {
		    sm.setText ("Cannot read the current relation.");
		    status = false;
		}
	    } else {
		sm.setText ("Cannot communicate with the remote server.");	
		status = false;
	    }
	} catch (Exception e) {
	    // The cleanup notice is best-effort; its own failure is swallowed so status still becomes
	    // false.
	    try {
		if (actualRemoteName!=null) {
		    CommModulEncode rm = (CommModulEncode) remote;
		    rm.lock ();
		    try {
			rm.send ("urf " + actualRemoteName);
		    } finally {
			rm.unlock ();
		    }
		}
	    } catch (Exception ex) {}
	    status = false;
	} catch (Throwable e) {
	} finally {
	    try {
		// The directory check is repeated before deleting, so a name that failed the check is
		// never used as a path here.
		if (actualRemoteName!=null && isInWorkingDir (actualRemoteName))
		    (new File ("./" + actualRemoteName)).delete ();
	    } catch (Exception e) {}
	    unlock ();
	}
	return status;
    }

    /**
     * Resolves both paths canonically, which removes ".." and symbolic links. The target must
     * start with the base plus a separator and be strictly longer. With base /home/u, "x" passes,
     * "../x" resolves to /home/x and fails, and "/home/ux" fails because the prefix is "/home/u/".
     */
    private static boolean isInWorkingDir (String name) throws IOException {
	String base = new File (".").getCanonicalPath ();
	String prefix = base.endsWith (File.separator) ? base : base + File.separator;
	String target = new File ("./" + name).getCanonicalPath ();
	return target.startsWith (prefix) && target.length () > prefix.length ();
    }

    /**
     * Reads only the first line of the file. It skips past "attributes" and the two characters
     * after it and drops the last two characters of the line. For "{name r} {attributes {a int} {b
     * str}}" the inner text is "a int} {b str", giving a, int, b, str. An empty file or any
     * failure gives null.
     */
    private String[] getAttributesFromFile (File file) {
	String atrs[] = null;
	try {
	    BufferedReader fr = new BufferedReader (new FileReader (file.toString ()));
	    try {
		String atrString;
		if ((atrString = fr.readLine ())!=null) {
		    String innards = atrString.substring (atrString.indexOf ("attributes")+
							 "attributes".length ()+2, atrString.length ()-2);
		    StringTokenizer atndst = new StringTokenizer (innards, "} {");
		    int stcount = atndst.countTokens ();
		    atrs = new String [stcount];
		    for (int i=0; i<stcount; i++)
			atrs [i] = atndst.nextToken ();
		}
	    } finally {
		fr.close ();
	    }
	} catch (Exception e) {}
	return atrs;
    }
    
    private boolean copyRelationFromFile (String relName, File file, String sind, boolean isSpherical) {
	// Without explicit bounds the index covers the rectangle at x -180, y -90 with width 360 and
	// height 180.
	return copyRelationFromFile (relName, file, sind, isSpherical, new DRectangle (-180.0, -90.0, 360.0, 180.0));
    }
    
    /**
     * Caller must hold the lock. Like copyRelation, but the records come from a local file whose
     * first line is skipped, and the bounds and spherical flag come from the arguments.
     */
    private boolean copyRelationFromFile (String relName, File file, String sind, boolean isSpherical, DRectangle realWorld) {
	try {
	    String cmd = "cni " + relName + "." + sind + " " + relName + " " + sind + " "
		+ realWorld.x + " " + realWorld.y + " " + (realWorld.x + realWorld.width) + " " + (realWorld.y + realWorld.height);
	    
 	    if (isSpherical) cmd += " lrectangle";
 	    else cmd += " rectangle";
	    
	    send (cmd);
	    
	    String localTable = privOpenTable (relName);
	    String localIndexTable = privOpenTable (relName + "." + sind);

	    BufferedReader fileReader = new BufferedReader (new FileReader (file));
	    try {
		String nextLine;
		boolean firstLine = true;
		while ((nextLine = fileReader.readLine ())!=null) {
		    if (firstLine) {
			firstLine = false;
		    } else {
			send ("itr " + localTable + " " + localIndexTable + " " + nextLine);
		    }
		}
	    } finally {
		fileReader.close ();
	    }
	    privCloseTable (localTable);
	    privCloseTable (localIndexTable);

	    return true;
	} catch (Exception e) {}
	return false;
    }
    
    /**
     * Fewer than four entries gives null. This check also guards isSpatialAttributeSpherical,
     * which reads index 3 and is only called after it in insertFiles.
     */
    private String getSpatialAttribute (String attrs[]) {
	// Let's make sure it has a spatial attribute
	if (attrs.length<4) {
	    return null;
	}	    
	// By the way of construction first attribute is always the spatial one
	return attrs [0];
    }
    
    /**
     * Index 3 is compared against four type names; a match marks the index as spherical.
     */
    private boolean isSpatialAttributeSpherical (String attrs[]) {
	if (attrs [3].equals ("spoint") ||
	    attrs [3].equals ("sline") ||
	    attrs [3].equals ("lrectangle") ||
            attrs [3].equals ("spolygon")) return true;
	return false;
    }

    public boolean insertFiles (String folderName) {
	return insertFiles (folderName, new DRectangle (-180.0, -90.0, 360.0, 180.0));
    }

    /**
     * Loads every file in the folder as a new relation. An empty folder, a failed "cdd", or any
     * file that cannot be read, created or copied aborts the rest with false. Relations created
     * before the failure stay on the server.
     */
    public boolean insertFiles (String folderName, DRectangle realWorld) {

	lock ();
	boolean status = true;
	String addITC [] = null;
	try {
	    String cddResult = send ("cdd " + folderName);

	    if (cddResult.equals ("")) {
		// listFiles returns null for a path that is not a directory; the resulting exception is
		// caught below and gives false.
		File farray[] = (new File (folderName)).listFiles ();
		String asarray[] = new String [farray.length];
		if (asarray.length<1) throw new IOException ();
		for (int i=0; i<farray.length; i++) {
		    // Strips the folder name and one separator character. The relation name below then
		    // drops the last four characters, so "roads.asc" becomes relation "roads".
		    asarray [i] = farray [i].toString ().substring (folderName.length ()+1);
		}
		addITC = new String [asarray.length];
		for (int i=0; i<asarray.length; i++) {
		    String attrs [] = getAttributesFromFile (farray [i]);
		    if (attrs == null ) throw new IOException ();
		    
		    String sattr = getSpatialAttribute (attrs);
		    if (sattr == null) throw new IOException ();
		    
		    boolean isSpherical = isSpatialAttributeSpherical (attrs);
		    
		    String relName = asarray [i].substring (0, asarray [i].length () - 4);
		    // Names are recorded as they are created, so the catalog step only sees relations that
		    // reached this point.
		    addITC [i] = relName;
		    if (!createNewRelation (relName, attrs)) throw new IOException ();
		    if (!copyRelationFromFile (relName, farray [i], sattr, isSpherical, realWorld)) throw new IOException ();
		    
		}
	    } else {
		throw new IOException ();
	    }
 	} catch (java.io.IOException e) {
	    status = false;
	} catch (Throwable e) {
	    status = false;
	} finally {
	    unlock ();
	    // Catalog entries are added only after unlock because insertIntoCatalog takes the lock
	    // itself and would wait forever if it were still held. The first catalog failure returns
	    // false at once.
	    if (status) {
		for (int i=0; i<addITC.length; i++) {
		    if (!insertIntoCatalog (addITC [i], folderName)) return false;
		}
	    }
	}
	return status;
    }
    

    /**
     * Only the exact reply "true" counts as success.
     */
    public boolean removeFromCatalog (String table) {
	lock ();
	boolean status = true;
	try {
	    String result = send ("rfc " + table);
	    if (!result.equals ("true"))
		status = false;
 	} catch (java.io.IOException e) {
	    status = false;
	} catch (Throwable e) {
	} finally {
	    unlock ();
	}
	return status;
    }

    /**
     * Only the exact reply "true" counts as success; the table is entered together with its
     * folder.
     */
    public boolean insertIntoCatalog (String table, String folderName) {
	lock ();
	boolean status = true;
	try {
	    String result = send ("iic " + table + " " + folderName);
	    if (!result.equals ("true"))
		status = false;
 	} catch (java.io.IOException e) {
	    status = false;
	} catch (Throwable e) {
	} finally {
	    unlock ();
	}
	return status;
    }
    

    /**
     * Opens a join relation on the server
     @param rel0 a first relation of the join
     @param rel1 a second relation of the join
     @param how a specification how the relations should be joined
     @return handle in the server
     @exception IOException if connection on the socket stopped
     */
    public String openJoin (String rel0, String rel1, String how) throws java.io.IOException {
	lock ();
	try {
	    return send ("ojn " + rel0 + " " + rel1 + " " + how);
	} finally {
	    unlock ();
	}
    }

    public void closeJoin (String what) {
	lock ();
	try {
	    send ("cjn " + what);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot close join " + e.toString ());
	} finally {
	    unlock ();
	}
    }

    /**
     * Splits the reply on spaces, so an empty reply gives an empty array.
     */
    public String[] getAttributes (String table) throws java.io.IOException {
	lock ();
	try {
	    String result =  send ("gat " + table);
	    StringTokenizer st = new StringTokenizer (result, " ");
	    String array [] = new String [st.countTokens ()];
	    for (int i=0; i<array.length; i++)
		array [i] = st.nextToken ();
	    return array;
	} finally {
	    unlock ();
	}
    }

    /**
     * Every attribute is followed by a space, so the command always ends with a trailing space.
     */
    public String getSpatialIndex (String table, String atrs[]) throws java.io.IOException {
	lock ();
	try {
	    String cmd = "gsi " + table + " ";
	    for (int i=0; i<atrs.length; i++)
		cmd += atrs [i] + " ";
	    
	    return send (cmd);
	} finally {
	    unlock ();
	}
    }

    public String getSpatialType (String table, String atr) throws java.io.IOException {
	lock ();
	try {
	    return send ("gst " + table + " " + atr);
	} finally {
	    unlock ();
	}
    }

    /**
     * A reply that is not an integer gives 0. The lock is taken inside the try, so the finally
     * unlock pairs with it.
     */
    public int getLineWidth (String spatialTable) throws java.io.IOException {
	try {
	    lock ();
	    return Integer.parseInt (send ("glw " + spatialTable));
	} catch (NumberFormatException e) {
	} finally {
	    unlock ();
	}   
	return 0;
    }

    public String getLineColor (String spatialTable) throws java.io.IOException  {
	lock ();
	try {
	    return send ("glc " + spatialTable);
	} finally {
	    unlock ();
	}   
    }

    public String getFillColor (String spatialTable) throws java.io.IOException  {
	lock ();
	try {
	    return send ("gfc " + spatialTable);
	} finally {
	    unlock ();
	}   
    }

    public String getUnitName (String spatialTable) throws java.io.IOException {
	lock ();
	try {
	    String result = send ("gun " + spatialTable);
	    // The reply "none" and an empty reply both mean no unit and give null.
	    if (result.equals ("none") || result.length ()==0)
		return null;
	    return result;
	} finally {
	    unlock ();
	}   
    }

    public String getObjectName (String spatialTable) throws java.io.IOException  {
	lock ();
	try {
	    return send ("gon " + spatialTable);
	} finally {
	    unlock ();
	}   
    }

    public String getObjectsName (String spatialTable) throws java.io.IOException  {
	lock ();
	try {
	    return send ("gsn " + spatialTable);
	} finally {
	    unlock ();
	}   
    }

    /**
     * The reply is read in groups of five tokens, each group joined back into one space-separated
     * entry. Leftover tokens are dropped, so 11 tokens give 2 entries.
     */
    public String[] getAutodisplay (String spatialTable) throws java.io.IOException {
	lock ();
	try {
	    String result = send ("gad " + spatialTable);
	    StringTokenizer tokenizer = new StringTokenizer (result, " ");
	    int tokens = tokenizer.countTokens ();
	    String entries[] = new String [tokens/5];
	    for (int i=0; i<tokens/5; i++) {
		entries[i] = tokenizer.nextToken () + " ";
		entries[i] += tokenizer.nextToken () + " ";
		entries[i] += tokenizer.nextToken () + " ";
		entries[i] += tokenizer.nextToken () + " ";
		entries[i] += tokenizer.nextToken ();
	    }
		
	    return entries;
	} finally {
	    unlock ();
	}
    }

    public String[] getIndexedBy (String spatialTable) throws java.io.IOException {
	lock ();
	try {
	    String result = send ("gib " + spatialTable);
	    StringTokenizer tokenizer = new StringTokenizer (result, " ");
	    String entries[] = new String [tokenizer.countTokens ()];
	    for (int i=0; i<entries.length; i++)
		entries[i] = tokenizer.nextToken ();
	    return entries;
	} finally {
	    unlock ();
	}
    }

    public String getWorld (String spatialTable) throws java.io.IOException {
	lock ();
	try {
	    return send ("gwr " + spatialTable);
	} finally {
	    unlock ();
	}
    }

    public String[] getCatalogList () {
	return getList (true);
    }

    public String chooseCatalogEntry (String tableName) {
	return chooseCatalogEntry (tableName, true);
    }

    /**
     * The boolean is sent as the text "true" or "false". A link failure gives null.
     */
    public String chooseCatalogEntry (String tableName, boolean addNewRelation) {
	lock ();
	try {
	    return send ("cce " + tableName + " " + addNewRelation);
	} catch (java.io.IOException e) {
	} finally {
	    unlock ();
	}
	return null;
    }

    public String[] getRelationList () {
	return getList (false);
    }

    /**
     * "gcl" asks for the catalog and "grl" for the relation list. On failure the empty array made
     * up front is returned.
     */
    private String[] getList (boolean isForCatalog) {
	String array [] = new String [0];
	lock ();
	try {
	    String result =  send (isForCatalog?"gcl":"grl");
	    StringTokenizer st = new StringTokenizer (result, " ");
	    array = new String [st.countTokens ()];
	    for (int i=0; i<array.length; i++)
		array [i] = st.nextToken ();
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Can't get relation list. " + e.toString ());
	}
	unlock ();
	return array;
    }

    /**
     * Collects at most 1000 parsed drawables from the "flt" stream. On overflow or link failure it
     * returns null; otherwise it returns a copy trimmed to the count.
     */
    public Drawable[] getRelation (Relation rel) {
	lock ();
	boolean overflowed = false;
	Drawable drs [] = new Drawable [1000];
	snd.println ("flt " + rel.table + " " + rel.spatialIndex);
	snd.flush ();
	int drawCount = 0;
	byte messyParts[] = new byte[5000];
	try {
	    final int batchSize = 5000;
	    InflaterInputStream joiner = new InflaterInputStream (socket.getInputStream ());
	    int howMuchWeRead = 0;
	    String accumulator = "";
	    while ((howMuchWeRead=joiner.read(messyParts, 0, batchSize))!=-1) {
		int start=0;
		for (int i=0; i<howMuchWeRead; i++) if (messyParts [i]==0) {
		    // After an overflow the loop keeps draining the stream without parsing, so the whole
		    // reply is consumed before the socket is used again.
		    if (!overflowed) {
			Drawable nextDrawable = Drawable.parseDrawable (accumulator +
									(new String(messyParts, start, i-start)));
			// The drawable is parsed before the capacity check, so the 1001st record is parsed and
			// then discarded.
			if (drawCount >= drs.length) {
			    sm.setText ("Relation is too big for the operation, aborting.");
			    overflowed = true;
			} else {
			    drs [drawCount++] = nextDrawable;
			}
		    }
		    start = i+1;
		    accumulator = "";
		}
		accumulator += new String (messyParts, start, howMuchWeRead-start);
	    }
	} catch (Exception e) {
	    sm.setText ("Link to the server went down.  Restart the applet.");
	    System.err.println ("CommModul:  Problem getting relation. " + e.toString ());
	    overflowed = true;
	}
	unlock ();
	if (!overflowed) {
	    Drawable resized[] = new Drawable [drawCount];
	    for (int i=0; i<drawCount; i++)
		resized [i] = drs [i];
	    drs = null;
	    return resized;
	} else {
	    drs = null;
	    return null;
	}
    }

    /**
     * The start and end reports bracket the streamed insertion, which runs under the lock.
     */
    public void insertRelation (Relation rel, InsertBatch mb) {
	lock ();
	mb.reportStart ();
	getWholeGroup (rel.table, rel.spatialIndex, mb);
	mb.reportEnd ();
	unlock ();
    }

    public Relation createRandomRelation (Relation source) {
	// The new table name is ".g" followed by the decimal text of a random double.
	String freakTableName = ".g" + Math.random ();
	lock ();
	try {
	    send ("crr " + freakTableName + " " + source.table);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Can't create random relation. "
				+ e.toString ());
	    return null;
	} finally {
	    unlock ();
	}
	return new Relation (this, freakTableName);
    }

    public void fillByQuery (Relation into, Relation from, String window, String condition) {
	lock ();
	try {
	    send ("fbq " + into.table + " " + from.table +
				  " " + window + " " + condition);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot execute query. "
				+ e.toString ());
	}
	unlock ();
    }

    /**
     * Sends the window text with its surrounding whitespace trimmed and streams the matching
     * records into the batch.
     */
    public void getWindow (Relation rel, String rWindow, InsertBatch mb) {
	lock ();
	mb.reportStart ();
	snd.println ("gwn " + rel.spatialTable + " " + rWindow.trim ());
	snd.flush ();
	getBatch (mb);
	mb.reportEnd ();
	unlock ();
    }

    /**
     * Returns 0 when the link fails.
     */
    public int getWindowSize (Relation rel, String rWindow) {
	int max = 0;
	lock ();
	try {
	    String result = send ("gws " + rel.spatialTable + " " + rWindow.trim ());
	    max = Integer.parseInt (result);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot execute query. "
				+ e.toString ());
	} finally {
	    unlock ();
	}
	return max;
    }

    /**
     * Caller must hold the lock. The type code is appended to "ggb" without a space, so the code
     * selects the command.
     */
    private void getGroupBy (String code, Relation rel, String what, InsertBatch mb, String condition) {
	snd.println ("ggb" + code + " " + rel.table + " " + what + " " +
		     rel.spatialIndex + " " + condition);
	snd.flush ();
	getBatch (mb);
    }

    /**
     * Start and end are always reported, even when no first record exists. Group records are
     * fetched only after a first record was found, on the same socket while the lock is still
     * held.
     */
    public String[] first (Relation rel, String type, String groupingSpatialAttribute, InsertBatch mb, String condition) {
	lock ();
	mb.reportStart ();
	try {
	    String results [] = privateFirst (rel, type, condition);
	    if (results != null)
		getGroupBy (type, rel, groupingSpatialAttribute, mb, condition);
	    return results;
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot get 'first'. "
				+ e.toString ());
	} finally {
	    mb.reportEnd ();
	    unlock ();
	}
	return null;
    }

    /**
     * A reply of 0 means no pair and gives null. Otherwise each attribute value is fetched with
     * its own "gav" command, the left table's values in row 0 and the right table's in row 1.
     */
    public String[][] first (String jid, Relation leftTable, String leftSelectionCond, Relation rightTable) {
	lock ();
	try {
	    String result, results [][] = new String [2][];
	    result = send ("jfs " + jid + " " + leftTable.table + " " + leftSelectionCond + " " + rightTable.table + " " +
			   rightTable.getSpatialTable ());
	    if (Integer.parseInt (result)==0) return null;
	    results [0] = new String [leftTable.attributes.length];
	    for (int i=0; i<leftTable.attributes.length; i++)
		results [0][i] = getAttrValue (leftTable, leftTable.attributes [i]);
	    results [1] = new String [rightTable.attributes.length];
	    for (int i=0; i<rightTable.attributes.length; i++)
		results [1][i] = getAttrValue (rightTable, rightTable.attributes [i]);
	    return results;
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot get 'first' join. "
				+ e.toString ());
	} finally {
	    unlock ();
	}
	return null;
    }

    public String[] first (Relation rel, String type, String condition) {
	lock ();
	try {
	    return privateFirst (rel, type, condition);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot get 'first'. "
				+ e.toString ());
	} finally {
	    unlock ();
	}
	return null;
    }

    /**
     * Caller must hold the lock. A count of 0 gives null; otherwise one "gav" round trip per
     * attribute, in the order of rel.attributes.
     */
    private String[] privateFirst (Relation rel, String type, String condition) throws IOException {
	String result = send ("fst " + rel.table + " " + type + " " + condition);
	if (Integer.parseInt (result)==0) return null;
	String results [] = new String [rel.attributes.length];
	for (int i=0; i<rel.attributes.length; i++)
	    results [i] = getAttrValue (rel, rel.attributes [i]);
	return results;
    }
    
    /**
     * The reply is a space-separated list of integers; a non-integer token throws
     * NumberFormatException, which is not caught here.
     */
    public int[] jointid (String jid) {
	lock ();
	try {
	    String result = send ("jtd " + jid);
	    StringTokenizer numbers = new StringTokenizer (result, " ");
	    int ids [] = new int [numbers.countTokens ()];
	    for (int i=0; i<ids.length; i++)
		ids [i] = Integer.parseInt (numbers.nextToken ());
	    return ids;
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot get 'next' join. "
				+ e.toString ());
	} finally {
	    unlock ();
	}
	return null;
    }
 
    /**
     * Same exchange as the join version of first, with "jnx" moving to the next pair.
     */
    public String[][] next (String jid, Relation leftTable, String leftSelectionCond, Relation rightTable) {
	lock ();
	try {
	    String result, results [][] = new String [2][];
	    result = send ("jnx " + jid + " " + leftTable.table + " " + leftSelectionCond + " " + rightTable.table + " " +
			   rightTable.getSpatialTable ());
	    if (Integer.parseInt (result)==0) return null;
	    results [0] = new String [leftTable.attributes.length];
	    for (int i=0; i<leftTable.attributes.length; i++)
		results [0][i] = getAttrValue (leftTable, leftTable.attributes [i]);
	    results [1] = new String [rightTable.attributes.length];
	    for (int i=0; i<rightTable.attributes.length; i++)
		results [1][i] = getAttrValue (rightTable, rightTable.attributes [i]);
	    return results;
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot get 'next' join. "
				+ e.toString ());
	} finally {
	    unlock ();
	}
	return null;
    }

    /**
     * Mirrors the grouped first, using "nxt"; end is reported even when nothing is found.
     */
    public String[] next (Relation rel, String type, String condition, String groupingSpatialAttribute, InsertBatch mb) {
	lock ();
	mb.reportStart ();
	try {
	    String results [] = privateNext (rel, type, condition);
	    if (results != null)
		getGroupBy (type, rel, groupingSpatialAttribute, mb, condition);
	    return results;
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Can't find 'next'. "
				+ e.toString ());
	} finally {
	    mb.reportEnd ();
            unlock ();
        }
        return null;
    }

    /**
     * Unlike "fst", the "nxt" command also carries the spatial index before the condition.
     */
    private String[] privateNext (Relation rel, String type, String condition) throws IOException {
	String result = send ("nxt " + rel.table + " " + type + " " +
			      rel.spatialIndex + " " + condition);
	if (Integer.parseInt (result)==0) return null;
	String results [] = new String [rel.attributes.length];
	for (int i=0; i<rel.attributes.length; i++)
	    results [i] = getAttrValue (rel, rel.attributes [i]);
	return results;
    }

    public String[] next (Relation rel, String type, String condition) {
	lock ();
	try {
	    return privateNext (rel, type, condition);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Can't find 'next'. "
				+ e.toString ());
	} finally {
	    unlock ();
	}
	return null;
    }


    /**
     * Only a numeric reply of 1 counts as saved; a link failure gives false.
     */
    public boolean saveGroup (String table, String attrOfTable, String path) {
	lock ();
	boolean result;
	try {
	    result = Integer.parseInt (send ("scg " + table + " " + attrOfTable + " " + path))==1;
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Can't find 'next'. "
				+ e.toString ());
	    return false;
	} finally {
	    unlock ();
	}
	return result;
    }

    public String[] setToNearest (Relation rel, DPoint dp) {
	lock ();
	try {
	    String results [] = new String [rel.attributes.length];
	    String result = send ("nea " + rel.spatialTable + " " + rel.table +
				  " " + dp.x + " " + dp.y);
	    // Because all exceptions are caught, a reply that is not a number also gives null, as does
	    // a count of 0.
	    if (Integer.parseInt (result)==0) return null;
	    for (int i=0; i<rel.attributes.length; i++)
		results [i] = getAttrValue (rel, rel.attributes [i]);
	    return results;
	} catch (Exception e) {
	    System.err.println ("CommModul:  Can't set to nearest. "
				+ e.toString ());
	} finally {
	    unlock ();
	}
	return null;
    }

    /**
     * Caller must hold the lock; one round trip per attribute value.
     */
    private String getAttrValue (Relation rel, String atr) throws IOException {
	return send ("gav " + rel.table + " " + atr);
    }

    public int getLength (Relation rel) {
	return getLength (rel.table);
    }

    /**
     * A link failure gives -1, which callers can tell apart from an empty table's 0.
     */
    public int getLength (String tablename) {
	lock ();
	try{
	    return Integer.parseInt (send ("gle " + tablename));
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot get length " + e.toString ());
	    return -1;
	} finally {
	    unlock ();
	}
    }

    /**
     * Caller must hold the lock; it undoes the count from privOpenTable.
     */
    private void privCloseTable (String rel) throws IOException {
	--tableCount;
	send ("cls " + rel);
    }

    /**
     * Closes a relation on the server
     * @param rel a relation to close
     */
    public void closeTable (String rel) {
	lock ();
	try {
	    privCloseTable (rel);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot close table " + e.toString ());
	} finally {
	    unlock ();
	}
    }

    /**
     * Closes the spatial table first and then the table itself; each close takes and releases the
     * lock on its own.
     */
    public void close (Relation rel) {
	closeTable (rel.spatialTable);
	closeTable (rel.table);
    }

    /**
     * An empty reply means success; any other reply or an I/O failure gives false.
     */
    public boolean drop (String table) {
	lock ();
	boolean result = true;
	try {
	    String res = send ("drp " + table);
	    if (!res.equals (""))
		result = false;
 	} catch (java.io.IOException e) {
	    result = false;
	} catch (Throwable e) {
	} finally {
	    unlock ();
	}
	return result;
    }

    /**
     * Drops a relation on the server
     * @param rel a relation to drop
     */
    public void drop (Relation rel) {
	lock ();
	try {
	    send ("drp " + rel.relName);
	} catch (java.io.IOException e) {
	    System.err.println ("CommModul:  Cannot drop relation " + e.toString ());
	} finally {
	    unlock ();
	}
    }

    /**
     * Stops the keep-alive before sending "ext", so it does not start another "ssc" round on a
     * socket that is about to close. The lock is held throughout, so no other command can
     * interleave with the shutdown.
     */
    public void close () {
	lock ();
	try {
	    ka.close ();
	    send ("ext");
	    rcv.close ();
	    snd.close ();
	    socket.close ();
	} catch (Exception e) {
	    System.err.println ("CommModul: Close operation failed. " + e.toString ());
	} finally {
	    unlock ();
	}
    }
}
