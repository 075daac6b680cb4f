package vq.utils;

/**
 * A key with a list of values; each value is the key of a plain klentry in values.
 */
public class kvvnode extends klentry {
    /**
     * Each node has its own list; values may repeat.
     */
    public kllist values = new kllist();

    public kvvnode(String key) {
	super(key);
    }
}
