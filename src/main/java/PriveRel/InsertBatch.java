package PriveRel;

/**
 *
 * Interface for objects that insert items in batch form: a start report,
 * the items, then an end report.
 *
 */

public interface InsertBatch
{
    /**
     * insertItem is expected only between reportStart and reportEnd.
     */
    public void reportStart();
    public void insertItem(String item);
    public void reportEnd();
}
