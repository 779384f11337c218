package PriveRel;

/**
 * Implemented by whatever started a SandFrame, so the frame can end it.
 */
public interface Shutdownable {
    public void shutdown();
}
