/*
 * Thread-safe FIFO of view rectangles: addRedo appends an entry and wakes a waiting consumer,
 * while dequeue blocks until an entry exists and then returns it.
 */
package PriveRel;

import java.util.LinkedList;

public class BlockingQueue {
    private LinkedList elements  = new LinkedList();

    class ViewRedraw {
        DRectangle view;

        ViewRedraw(DRectangle view) {
            this.view=view;
        }

        DRectangle getRectangle() { 
            return view; 
        }
    }

    public final synchronized void addRedo(DRectangle dr) 
    {     
        // A null rectangle drops all pending entries and is then queued itself, so the consumer
        // receives null next.
        if (dr == null)
            elements.clear();
        elements.addLast(new ViewRedraw(dr)); 
        notify(); 
    }

    public final synchronized DRectangle dequeue() 
    {
        // An interrupted wait is turned into an Error.
        try {
	    while (elements.size() <= 0) wait();
	    System.out.println("queue size: "+elements.size());
            ViewRedraw view = (ViewRedraw)elements.removeFirst();
	    return view.getRectangle();
        } catch(Exception e) {
	    throw new Error("Internal error (BlockingQueue)");
	}
    }

    public final synchronized boolean isEmpty() {
        return elements.size() == 0; 
    }
}
