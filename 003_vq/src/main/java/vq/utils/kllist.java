package vq.utils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A doubly linked list of klentry. Keys may be null, repeated, or changed while the entry is in
 * the list, so lookups scan from the head and removal goes by identity.
 */
public class kllist {
    klentry head;
    klentry tail;
    /**
     * Changed only by add, remove and kill; moveTo leaves it.
     */
    int size;

    public kllist() { }

    public synchronized klentry first() {
	return head;
    }

    public synchronized klentry last() {
	return tail;
    }

    /**
     * The first entry from the head whose current key equals key, or null.
     */
    public synchronized klentry get(String key) {
	// A linear scan. A null key matches an entry whose key is null.
	for (klentry e = head; e != null; e = e.nextEntry)
	    if (key == null ? e.key == null : key.equals(e.key))
		return e;
	return null;
    }

    /**
     * The entry at the given position counted from 1 at the head, or null.
     */
    public synchronized klentry get(int index) {
	// Counting starts at 1, so 0 and negatives give null. A position past the tail also gives
	// null.
	if (index < 1)
	    return null;
	klentry e = head;
	for (int i = 1; e != null && i < index; i++)
	    e = e.nextEntry;
	return e;
    }

    /**
     * Appends e at the tail.
     */
    public synchronized void add(klentry e) {
	// On an empty list the tail is null, so e becomes the head.
	add(e, tail);
    }

    /**
     * Inserts e after where; where null inserts at the head.
     */
    public synchronized void add(klentry e, klentry where) {
	// e must not be in a list; link overwrites its links without unlinking it.
	link(e, where);
	size++;
    }

    public synchronized void addData(String key) {
	add(new klentry(key));
    }

    /**
     * Unlinks e by identity; e is not killed. An entry of another list is left alone.
     */
    public synchronized void remove(klentry e) {
	// An entry that was already removed or killed has no list, so size is not lowered twice.
	if (e == null || e.list != this)
	    return;
	unlink(e);
	size--;
    }

    /**
     * Moves e to the head.
     */
    public synchronized void moveUp(klentry e) {
	moveTo(e, null);
    }

    /**
     * Moves e after where; where null moves it to the head.
     */
    public synchronized void moveTo(klentry e, klentry where) {
	// Linking e after itself would break the chain.
	if (e == null || e.list != this || e == where)
	    return;
	unlink(e);
	link(e, where);
    }

    public synchronized int count() {
	return size;
    }

    /**
     * A snapshot of the keys in list order.
     */
    public synchronized Enumeration enumKeys() {
	Vector v = new Vector(size);
	for (klentry e = head; e != null; e = e.nextEntry)
	    v.addElement(e.key);
	return v.elements();
    }

    /**
     * Kills every entry and empties the list, which stays usable.
     */
    public synchronized void kill() {
	// The next link is read before kill() clears it.
	klentry e = head;
	head = null;
	tail = null;
	size = 0;
	while (e != null) {
	    klentry n = e.nextEntry;
	    e.kill();
	    e = n;
	}
    }

    /**
     * Saves each entry from the head, without a block around them.
     */
    public synchronized void save(vqos out) throws IOException {
	for (klentry e = head; e != null; e = e.nextEntry)
	    e.save(out);
    }

    /**
     * where must be in this list or null; e must be unlinked.
     */
    private void link(klentry e, klentry where) {
	if (where == null) {
	    e.prevEntry = null;
	    e.nextEntry = head;
	    if (head != null)
		head.prevEntry = e;
	    else
		tail = e;
	    head = e;
	} else {
	    e.prevEntry = where;
	    e.nextEntry = where.nextEntry;
	    if (where.nextEntry != null)
		where.nextEntry.prevEntry = e;
	    else
		tail = e;
	    where.nextEntry = e;
	}
	// This lets remove and moveTo accept e.
	e.list = this;
    }

    private void unlink(klentry e) {
	if (e.prevEntry != null)
	    e.prevEntry.nextEntry = e.nextEntry;
	else
	    head = e.nextEntry;
	if (e.nextEntry != null)
	    e.nextEntry.prevEntry = e.prevEntry;
	else
	    tail = e.prevEntry;
	// Cleared, so a removed entry holds no reference into the list and a second remove does
	// nothing.
	e.nextEntry = null;
	e.prevEntry = null;
	e.list = null;
    }
}
