package vq.utils;

/**
 * A kllist of kventry (string keys and values). Keys match case-sensitively.
 */
public class kvlist extends kllist {
    public kvlist() { }

    /**
     * Always appends a new entry, so a key may repeat.
     */
    public synchronized void addData(String key, String value) {
	add(new kventry(key, value));
    }

    /**
     * Sets the value of the first entry with this key, or appends one.
     */
    public synchronized void setValue(String key, String value) {
	// Every entry must be a kventry, or the cast throws.
	kventry e = (kventry) get(key);
	if (e != null)
	    e.value = value;
	else
	    addData(key, value);
    }

    public synchronized String getValue(String key) {
	kventry e = (kventry) get(key);
	// null both for a missing key and for a stored null value.
	return e == null ? null : e.value;
    }
}
