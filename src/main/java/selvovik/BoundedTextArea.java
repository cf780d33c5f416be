/*
 * Text area that keeps only the most recent appended strings, 100 by default or the count given,
 * and shows them joined after every change.
 */
package selvovik;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

public class BoundedTextArea extends JTextArea {
    List<String> lignes = new Vector<String>();
    private int maxLines = 100;

    public BoundedTextArea() {
        super();
    }

    public BoundedTextArea(int nb) {
        super();
        maxLines = nb;
    }

    /**
     * Calls super.setText so the override below does not clear the list; with maxLines 2,
     * appending a, b, c shows bc.
     */
    public void append(String s) {
        String r = "";
        synchronized (lignes) {
            lignes.add(s);

            if (lignes.size() > maxLines)
                lignes.remove(0);

            //... Concatenate all strings into one
            Iterator i = lignes.iterator();
            while (i.hasNext())
                r = r + i.next();
        }

        super.setText(r);
        repaint();
        revalidate();
    }

    /**
     * Forgets all appended strings, so the next append shows only itself.
     */
    public void setText(String t) {
        super.setText(t);
        lignes.clear();
    }

    public void removeFirst() {
        synchronized (lignes) {
            if (lignes.size() > 0) {
                lignes.remove(0);

                //... Concatenate all strings into one
                String r = "";
                Iterator i = lignes.iterator();
                while (i.hasNext())
                    r = r + i.next();
                super.setText(r);
                repaint();
                revalidate();
            }
        }
    }
}
