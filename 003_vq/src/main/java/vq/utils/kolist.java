package vq.utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A kllist of koentry (keys with objects).
 */
public class kolist extends kllist {
    public kolist() { }

    /**
     * Appends a new entry; the key may be null.
     */
    public synchronized void addData(String key, Object object) {
	// An existing key is not checked, so keys may repeat; get() returns the first.
	add(new koentry(key, object));
    }

    /**
     * Inserts a new entry after where; where null inserts at the head.
     */
    public synchronized void addData(String key, Object object, klentry where) {
	add(new koentry(key, object), where);
    }

    /**
     * A snapshot of the objects in list order.
     */
    public synchronized Enumeration enumObj() {
	// Every entry must be a koentry, or the cast throws a ClassCastException.
	Vector v = new Vector(count());
	for (klentry e = first(); e != null; e = e.next())
	    v.addElement(((koentry) e).object);
	return v.elements();
    }
}
