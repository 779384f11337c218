package PriveRel;

import appoint.Client;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;

/**
 * An interface that defines the set of operations required for
 * communication between a SandFrame and its backing store.
 */

public interface CommModule {

    /**
     * Only methods that declare IOException can report backing-store failures as checked
     * exceptions. Implementations of the others must signal failure another way.
     */
    public String openTable(String relName) throws IOException;

    public String openJoin(String table1, String table2, String joinPred)
        throws IOException;

    public void closeJoin(String relName);

    public String[] getAttributes(String relName) throws IOException;

    public String getSpatialIndex(String relName, String[] attrs)
        throws IOException;

    public String getSpatialType(String relName, String attr)
        throws IOException;

    public String getLineColor(String relName) throws IOException;

    public String getFillColor(String relName) throws IOException;

    public int getLineWidth(String relName) throws IOException;

    public String getUnitName(String relName) throws IOException;
    
    public String getObjectName(String relName) throws IOException;

    public String getObjectsName(String relName) throws IOException;

    public String[] getAutodisplay(String relName) throws IOException;

    public String[] getIndexedBy(String relName) throws IOException;

    public String getWorld(String relName) throws IOException;

    public Image getImageFromFilename(String filename);

    public Image getImageFromFilename(String filename, Component comp);
   
    /**
     * From here on, no method declares IOException. Failures show only through return values such
     * as boolean or null.
     */
    public String[] getRelationList();

    public String[] getCatalogList();

    public String chooseCatalogEntry(String title);

    public String chooseCatalogEntry(String title, boolean includeRcvd);
    
    public Drawable[] getRelation(Relation rel);

    public void insertRelation(Relation rel, InsertBatch batch);

    public Relation createRandomRelation(Relation dab);

    public void getWindow(Relation rel, String window, InsertBatch batch);

    public int getWindowSize(Relation rel, String window);
    
    public void fillByQuery(Relation into,
                                   Relation from,
                                   String windowVar,
                                   String dmbsvarname);

    public int[] jointid(String relname);

    /**
     * The two first/next groups differ in their parameter lists, not only in return type. Java
     * cannot overload on return type alone.
     */
    public String[][] first(String rid, Relation rel, String condition,
                            Relation dab);

    public String[][] next(String rid, Relation rel, String condition,
                                    Relation dab);

    public String[] first(Relation rel, String attrib,
                                 String condition);

    public String[] first(Relation rel, String attrib,
                                 String condition, InsertBatch batch,
                                 String window);

    public String[] next(Relation rel, String attrib,
                                String condition);

    public String[] next(Relation rel, String attrib,
                                String condition, String rid, 
                                InsertBatch rids);

    public String[] setToNearest(Relation rel, DPoint pt);

    /**
     * The boolean return values in this group are the only failure signal the caller gets.
     */
    public boolean saveGroup(String input_query,
                             String ncname,
                             String pcname);
    
    public boolean removeFromCatalog(String fname);
    
    public boolean insertIntoCatalog(String altloc, String rempath);

    public boolean localizeRel(Relation rel, CommModule tcl, 
                               String lname, String rname,
                               Client appoint, StatusMessage sm,
                               String policy);

    public boolean uploadRel(Relation rel, CommModule tcl, 
                             String newloc, String email,
                             Client appoint, StatusMessage sm);

    public boolean insertFiles(String fname);

    public boolean insertFiles(String fname, DRectangle bb);

    public int getLength(Relation rel);

    public int getLength(String rel);
    
    public void closeTable(String relName);

    public void close(Relation rel);

    /**
     * drop(String) returns a boolean, but drop(Relation) is void and gives the caller no failure
     * signal.
     */
    public boolean drop(String relName);

    public void drop(Relation rel);

    public void close();

}
