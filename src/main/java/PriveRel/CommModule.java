/*
 * Declares every operation a SandFrame needs from its store, with relations named by String or
 * passed as Relation objects. Opening a table or join yields a String name. Metadata getters read
 * styling, naming and spatial details for that name. Catalog methods list, choose, insert and
 * remove entries. Data methods return Drawable arrays or write into a caller-supplied InsertBatch.
 * Paired first and next calls, keyed by relation or by a join id, return rows as String arrays.
 * Close and drop methods end the use of a table or relation.
 */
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
     * Apart from openTable and openJoin, only the getters from getAttributes through getWorld
     * declare IOException; the rest declare no checked exceptions.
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

    /**
     * Same lookup as the one-argument form, with a Component passed in as well.
     */
    public Image getImageFromFilename(String filename, Component comp);
   
    public String[] getRelationList();

    public String[] getCatalogList();

    public String chooseCatalogEntry(String title);

    /**
     * Differs from the one-argument form only by the includeRcvd flag.
     */
    public String chooseCatalogEntry(String title, boolean includeRcvd);
    
    /**
     * Unlike insertRelation and getWindow, which write into a batch, this returns its objects
     * directly.
     */
    public Drawable[] getRelation(Relation rel);

    public void insertRelation(Relation rel, InsertBatch batch);

    public Relation createRandomRelation(Relation source);

    public void getWindow(Relation rel, String window, InsertBatch batch);

    public int getWindowSize(Relation rel, String window);
    
    public void fillByQuery(Relation into,
                                   Relation from,
                                   String window,
                                   String condition);

    /**
     * The jid string is the key shared by jointid and the join forms of first and next.
     */
    public int[] jointid(String jid);

    public String[][] first(String jid, Relation leftTable, String leftSelectionCond,
                            Relation rightTable);

    public String[][] next(String jid, Relation leftTable, String leftSelectionCond,
                                    Relation rightTable);

    public String[] first(Relation rel, String attrib,
                                 String condition);

    /**
     * The batch form of first takes condition last, while the matching next takes it third and the
     * grouping attribute and batch after it, so swapping callers between them means reordering
     * arguments.
     */
    public String[] first(Relation rel, String attrib,
                                 String groupingSpatialAttribute, InsertBatch batch,
                                 String condition);

    public String[] next(Relation rel, String attrib,
                                String condition);

    public String[] next(Relation rel, String attrib,
                                String condition, String groupingSpatialAttribute, 
                                InsertBatch batch);

    public String[] setToNearest(Relation rel, DPoint pt);

    public boolean saveGroup(String table,
                             String attrOfTable,
                             String path);
    
    public boolean removeFromCatalog(String table);
    
    public boolean insertIntoCatalog(String table, String folderName);

    /**
     * Both transfer methods take a second CommModule as the other end, plus a temporary directory,
     * a Client and a StatusMessage; only localizeRel also takes a remote server file.
     */
    public boolean localizeRel(Relation rel, CommModule remote, 
                               String relName, String tempDir,
                               Client client, StatusMessage sm,
                               String remoteServerFile);

    public boolean uploadRel(Relation rel, CommModule remote, 
                             String relName, String tempDir,
                             Client client, StatusMessage sm);

    public boolean insertFiles(String folderName);

    /**
     * Same as insertFiles(String), with a DRectangle supplied as well.
     */
    public boolean insertFiles(String folderName, DRectangle realWorld);

    public int getLength(Relation rel);

    public int getLength(String rel);
    
    public void closeTable(String relName);

    public void close(Relation rel);

    /**
     * The String form returns a boolean, while the Relation form returns nothing.
     */
    public boolean drop(String relName);

    public void drop(Relation rel);

    /**
     * Takes no argument, unlike close(Relation).
     */
    public void close();

}
