package vq.utils;

/**
 * A kllist entry holding an object, which may be null.
 */
public class koentry extends klentry {
    /**
     * The list never reads this; lookups go by key only.
     */
    public Object object;

    public koentry(String key, Object object) {
	super(key);
	this.object = object;
    }
}
