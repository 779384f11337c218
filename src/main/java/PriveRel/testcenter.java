package PriveRel;

import java.util.Hashtable;

/**
 * Command-line entry that turns argument pairs into a property table and opens the main frame,
 * passing itself as the Shutdownable whose shutdown exits the JVM.
 */
public class testcenter implements Shutdownable {

    void execute(Hashtable props) {
        SandFrame f= new SandFrame(this,props);
        f.initComponents();
    }

    void execute() {
        // No property table is passed on to the frame.
        execute(null);
    }

    public void shutdown() {
        System.exit(0);
    }

    public static void main(String[] args) {
        testcenter main= new testcenter();
        Hashtable props=new Hashtable();
        // Arguments must come in key/value pairs: "-server host" stores the key "-server" with the
        // value "host". No arguments gives an empty table, and an odd count prints the usage text
        // instead.
        if(args.length%2==0) {
            for(int i=0;i<args.length;i++)
                props.put(args[i],args[++i]);
            main.execute(props);
	}
        else {
	    System.out.println("PriveRel Parameters: [-server <servername>] [-proxy <proxy server URI>] [-useappoint 0|1]");
	    System.out.println("proxy URI: (postgresql|mysql)://username:password@hostname");
	    System.out.println("SAND DB name (Catalog entry) must match SQL DB name");
	}
    }
}
