/*
 * Shows a non-modal About dialog with centered text lines and an OK button. A background thread
 * sleeps six seconds and then disposes the dialog. Pressing OK or calling closeWindow interrupts
 * that sleep, so the dialog closes at once through the same path.
 */
package PriveRel;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class WelcomePanel extends CenteredDialog implements Runnable, ActionListener{

    Thread waitingThread;


    WelcomePanel(JFrame parent)
    {
        super(parent,"About...",false);
        String[] labels=
            {
		"SAND Internet Browser",
		"A user interface to a spatial database",
		"(c) 1999,2000 by Example University",
		"Written by Alex Sample",
		"alex.sample@mail.example"
            };
        insertLabels(labels);

        pack();
        center(parent);
        // The dialog is made visible before the thread starts, so the six-second timer runs only
        // after it is shown.
        waitingThread=new Thread(this);
        setVisible(true);
        waitingThread.start();

    }

    void closeWindow()
    {
	    waitingThread.interrupt();
    }

    private void insertLabels(String[] text)
    {
        Container c=getContentPane();
        // One grid row per label, plus a last row for the OK button.
        c.setLayout(new GridLayout(text.length+1,1));
        for(int i=0;i<text.length;i++)
        {
            JLabel jli=new JLabel(text[i]);
            jli.setHorizontalAlignment(SwingConstants.CENTER);
            // Only the first two labels are bold at 18 points.
            if(i<2) jli.setFont(new Font(getFont().getName(),Font.BOLD,18));
            c.add(jli);
        }
	JButton jl=new JButton("OK");
	c.add(jl);
	jl.addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e)
    {
	 waitingThread.interrupt();
    }

    public void run()
    {
        // Interruption ends the sleep early, and either way dispose runs next.
        try
        {
            Thread.sleep(6000);
        }
        catch(InterruptedException e)
        {}
	dispose();
    }
}
