package vq.utils;

import java.io.IOException;

/**
 * A kllist entry with a string value.
 */
public class kventry extends klentry {
    public String value;

    public kventry(String key, String value) {
	super(key);
	this.value = value;
    }

    /**
     * Saved as one field, key:value;
     */
    public void save(vqos out) throws IOException {
	// vqis.readname and readvalue read this back.
	out.writefield(key, value);
    }
}
