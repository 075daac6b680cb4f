package vq.utils;

/**
 * A parsed tag: its lower-cased name, the raw text between '<' and '>', and its attributes.
 */
public class tag {
    public String name;
    public String source;
    /**
     * getValue returns the first entry of a name.
     */
    public kvlist modifiers = new kvlist();

    public tag() { }
}
