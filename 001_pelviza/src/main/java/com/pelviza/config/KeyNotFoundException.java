package com.pelviza.config;

/**
 * Indicates a key was not found.
 *
 */
public class KeyNotFoundException extends NotFoundException
{
	/**
	 * Constructs a KeyNotFoundException with no detail message.
	 */
	public KeyNotFoundException() { super(); }

	/**
	 * Constructs a KeyNotFoundException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * @param s the String containing a detail message 
	 */
	public KeyNotFoundException(String s) { super(s); }
}
