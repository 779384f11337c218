package PriveRel;

/**
 * Where the status of the work in progress is reported.
 */
public interface StatusMessage {
    public void setText (String text);
}
