package PriveRel;

import PriveRel.SQLAccess.HybridPGSQLLayer;

import MelmeDor.RemoteGetWindow;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Layers that are stored in an SQL database and fetched through a remote window.
 *
 * @see AbstractLayerContainer
 */

public class HybridLayerContainer extends AbstractLayerContainer{
    
    /**
     * 
     * @param vendor - type of SQL database connecting to
     * @param host - IP address or name of host
     * @param dBase - database name
     * @param uName - user name
     * @param passwd - password
     * @param rel - relation that describes the database
     * @param dt - drawing target for the autoDisplayed layers
     */
    public HybridLayerContainer (String vendor, String host, String dBase, String uName, 
				 String passwd, Relation rel, DrawingTarget dt) 
        throws RemoteException, NotBoundException, MalformedURLException {

	// An unsupported vendor returns with no layers and rel unset. A failed driver load or
	// connection ends the process.
	Connection connection;
	
	// Load the JDBC driver for the vendor
	if (vendor.equals("mysql")) {
	    try{
		// Loading the driver class registers it with DriverManager before getConnection is called.
		Class.forName("com.mysql.jdbc.Driver").newInstance();
	    }
	    catch(Exception e){
		System.err.println("Class.forName: " + e.toString());
		System.exit(1);
	    }
	}
	else if (vendor.equals("postgresql")) {
	    try{
		Class.forName("org.postgresql.Driver").newInstance();
	    }
	    catch( Exception e ){
		System.err.println("Class.forName: " + e.toString());
		System.exit(1);
	    }
	}
	else {
	    System.err.println ("Unsupported SQL vendor: " + vendor);
	    return;
	}
		
	try{
	    String relname = rel.relName;
	    if (vendor.equals("mysql")) {
		// MySQL gets the credentials in the URL query; PostgreSQL gets them as separate arguments.
		connection=DriverManager.getConnection ("jdbc:mysql://"
							+ host + "/" 
							+ dBase + "?user=" 
							+ uName + "&password=" 
							+ passwd); 
	    }
	    else if (vendor.equals("postgresql")) {
		connection=DriverManager.getConnection ("jdbc:postgresql://"
							+ host + "/" 
							+ dBase, uName, passwd); }
	    else {
		System.err.println ("Unsupported SQL vendor: " + vendor);
		return;
	    }
	} catch( SQLException ex ){
	    System.out.println( "SQLException: " + ex.getMessage() );
	    System.out.println( "SQLState: " + ex.getSQLState() );
	    System.out.println( "VendorError: " + ex.getErrorCode() );
	    System.exit(1);
	    // Needed so the compiler treats connection as assigned at its later use; System.exit does
	    // not count as leaving the block.
	    return;
	}

	this.rel = rel;
	
	RemoteGetWindow window;
	// The remote window is looked up in the RMI registry on the database host, bound under the
	// database name. Without it, the connection is closed again.
	try {
	    window = (RemoteGetWindow) Naming.lookup ("//" + host + "/" + dBase);
	} catch (RemoteException | NotBoundException | MalformedURLException e) {
	    try {
		connection.close ();
	    } catch (SQLException ex) { }
	    throw e;
	}
	
	int i;
	// One layer per autoDisplay entry, each also added to the drawing target's layer list.
	autodLayers = new AbstractLayer[rel.autoDisplay.length];
	for(i=0; i<rel.autoDisplay.length; i++){
	    autodLayers[i]=new HybridPGSQLLayer (window, connection, 
						 rel.autoDisplay[i].relation, 
					       dt.getStopRedraw());
	    dt.lys.addElement (autodLayers[i]);
	}

    }
    
}
