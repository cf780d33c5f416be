// Stand-in for the applet host (a browser's Java plug-in, the JDK's old appletviewer):
// opens a window, creates the applet, calls init() then start(), and stop() then destroy() on closing.
package appletviewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import selvovik.AppletSimulateur;

public class AppletViewer {
    public static void main(String[] args) {
        final AppletSimulateur applet = new AppletSimulateur();
        JFrame frame = new JFrame("AppletSimulateur");
        applet.init();
        applet.start();
        frame.getContentPane().add(applet);
        // The size comes from the applet, not from a page's width and height.
        frame.getContentPane().setPreferredSize(applet.getSize());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
