package vq.utils;

import java.io.IOException;

/**
 * An entry of a kllist. The key is public and may change while the entry is in a list.
 */
public class klentry {
    public String key;
    // links and owner are kept by kllist
    klentry nextEntry;
    klentry prevEntry;
    /**
     * kllist.remove and moveTo go by this field and ignore an entry of another list.
     */
    kllist list;

    public klentry() { }

    public klentry(String key) {
	this.key = key;
    }

    public klentry next() {
	return nextEntry;
    }

    public klentry prev() {
	return prevEntry;
    }

    /**
     * Drops the key and the links. Callers remove the entry from its list first.
     */
    public void kill() {
	// With the list cleared, a killed entry is ignored by kllist.remove.
	key = null;
	nextEntry = null;
	prevEntry = null;
	list = null;
    }

    /**
     * A plain entry is saved as its key with an empty value.
     */
    public void save(vqos out) throws IOException {
	// Entries that carry a value override this.
	out.writefield(key, "");
    }
}
