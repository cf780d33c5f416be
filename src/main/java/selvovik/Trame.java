/*
 * A first-in, first-out queue of message objects: add and addAll append, and getNext takes from
 * the front. getAll returns the live list, not a copy.
 */
package selvovik;

import java.util.ArrayList;
import java.util.List;

public class Trame {
    private List<message> t;

    public Trame() {
        this.t = new ArrayList<message>(37);
    }

    public Trame(message m) {
        this();
        this.t.add(m);
    }
    public Trame(List<message> l) {
        this();
        this.t.addAll(l);
    }
    public void add(message m) {
        this.t.add(m);
    }
    public void addAll(List<message> l) {
        this.t.addAll(l);
    }
    /**
     * Returns null once the queue is empty; each call removes the head, shifting the rest down.
     */
    public message getNext() {
        if (this.t.size() <=0)
            return null;
        else {
            message m = this.t.get(0);
            this.t.remove(0);
            return m;
        }
    }
    public List<message> getAll() {
        return this.t;
    }
}
