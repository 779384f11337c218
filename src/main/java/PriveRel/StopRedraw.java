package PriveRel;

/**
 * Signal shared by a drawing target and its layers: set when the redraw in
 * progress is out of date and should stop early.
 */
public class StopRedraw {
    volatile boolean requested = false;
}
