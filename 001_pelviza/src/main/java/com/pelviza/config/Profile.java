package com.pelviza.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <b>Profile</b> is a class for extracting information
 * from and optionally writing information to a Windows
 * .ini file.
 *
 * @see com.pelviza.config.Registry
 */
public class Profile
{
	/**
	 * <b>Profile: </b>Allows the profile to be read.
	 * @see com.pelviza.config.Profile#Profile(String, int)
	 */
	public static final int	ACCESS_READ_ONLY	= 0;

	/**
	 * <b>Profile: </b>Allows the profile to be read and written.
	 * If the profile does not exist, then it will be created.
	 * @see com.pelviza.config.Profile#Profile(String, int)
	 */
	public static final int	ACCESS_READ_WRITE	= 1;

	/**
	 * One "[name]" block: its comment lines above the header and its keys in file order.
	 */
	private class Section
	{
		public	String	name;
		public	Vector	comments = new Vector();
		public	Vector	keys	 = new Vector();

		Section() { }
	}

	/**
	 * One "key=value" line with the comment lines that preceded it.
	 */
	private class KeyValue
	{
		public	String	key;
		public	String	value;
		public	Vector	comments = new Vector();

		KeyValue() { }
	}

	/**
	 * Set by every successful change and cleared only after WriteFile completes.
	 */
	private boolean			dirty = false;
	private Vector			sections = new Vector();
	private String			path;
	private int				access;
	/**
	 * Never assigned; WriteFile uses its own local writer.
	 */
	private PrintWriter		writer;

	/**
	 * Constructs a Profile object from the specified file.
	 * With this constructor, the path/name for the profile
	 * can be specified.
	 * @param path the path to the profile
	 * @throws NullPointerException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Profile(final String path) 
			throws NullPointerException, FileNotFoundException, IOException
	{
		init(path, ACCESS_READ_ONLY);
	}

	/**
	 * Constructs a Profile object using the specified file
	 * for the given acess requirements.
	 * @param path the path to the profile
	 * @param access the access requirements
	 * @throws NullPointerException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Profile(final String path, final int access)
			throws NullPointerException, FileNotFoundException, IOException
	{
		init(path, access);
	}
	
	/**
	 * Returns the value for the given key under the given section.
	 * If either the section or key does not exist, then an exception is thrown.
	 * @param section the section in the profile
	 * @param key the key in the profile under the section
	 * @return returns the value found for the key in question
	 * @throws NullPointerException 
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws KeyNotFoundException thrown if the key does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws InvalidKeyNameException thrown if the key name is not valid
	 */
	public String getValue(final String section, final String key)
			throws NullPointerException,
			SectionNotFoundException, KeyNotFoundException,
			InvalidSectionNameException, InvalidKeyNameException
	{
		Section s = findSection(section);
		KeyValue kv = findKey(s, key);
		return kv.value;
	}

	/**
	 * Gets all of the section names in the profile.
	 * @return returns a Vector of String objects
	 */
	public Vector getSections()
	{
		Vector sv = new Vector(sections.size());
		Enumeration e = sections.elements();
		while (e.hasMoreElements())
		{
			Section s = (Section)e.nextElement();
			sv.addElement(s.name);
		}

		return sv;
	}

	/**
	 * Gets all of the key names in the specified section.
	 * @param section the section in the profile
	 * @return returns a Vector of String objects
	 * @throws NullPointerException
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 */
	public Vector getKeys(final String section)
			throws NullPointerException, SectionNotFoundException,
			InvalidSectionNameException
	{
		Section s = findSection(section);
		Vector kv = new Vector(s.keys.size());
		Enumeration e = s.keys.elements();
		while (e.hasMoreElements())
		{
			KeyValue k = (KeyValue)e.nextElement();
			kv.addElement(k.key);
		}

		return kv;
	}

	/**
	 * Sets the value for the given key under the given section.
	 * If either the section or key does not exist, then new ones
	 * will be created.  This can be destructive.
	 *
	 * @throws NullPointerException
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws InvalidKeyNameException thrown if the key name is not valid
	 * @throws IOException thrown if the Profile is Read-Only
	 */
	public void putValue(final String section,
						 final String key, final String value)
			throws NullPointerException, InvalidSectionNameException, 
			InvalidKeyNameException, IOException
	{
		// The access check runs before any lookup, so a read-only profile reports IOException even
		// for an invalid name.
		verifyWriteAccess("Profile.putValue(" + section +
						", " + key + ", " + value + ")");

		Section s = null;
		try { s = findSection(section); }
		catch (SectionNotFoundException e)
		{
			s = new Section();
			// New sections and keys go at the end of their list, so they are written after
			// existing entries.
			s.name = new String(section);
			sections.addElement(s);
		}

		KeyValue kv = null;
		try { kv = findKey(s, key); }
		catch (KeyNotFoundException e)
		{
			kv = new KeyValue();
			kv.key = new String(key);
			s.keys.addElement(kv);
		}

		// A null value causes NullPointerException here, after a new section or key may already
		// have been added.
		kv.value = new String(value);
		dirty = true;
	}

	/**
	 * Sets a comment for the given section. If the section does
	 * not exist, Profile throws an exception.
	 * @throws NullPointerException
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws IOException thrown if the Profile is Read-Only
	 *
	 * @see #putComments
	 */
	public void putComment(final String section, final String comment)
			throws NullPointerException, SectionNotFoundException, 
				   InvalidSectionNameException, IOException
	{
		Vector c = new Vector();
		c.addElement(comment);
		putComments(section, c);
	}

	/**
	 * Sets a comment for the given key under the given section.
	 * If either the section or key does not exist, then Profile
	 * throws an exception.
	 *
	 * @throws NullPointerException
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws KeyNotFoundException thrown if the key does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws InvalidKeyNameException thrown if the key name is not valid
	 * @throws IOException thrown if the Profile is Read-Only
	 *
	 * @see #putComments
	 */
	public void putComment(final String section,
						   final String key, final String comment)
			throws NullPointerException, SectionNotFoundException, 
					KeyNotFoundException, InvalidSectionNameException, 
					InvalidKeyNameException, IOException
	{
		Vector c = new Vector();
		c.addElement(comment);
		putComments(section, key, c);
	}

	/**
	 * Sets a series of comments for the given section. If the
	 * section does not exist, Profile throws an exception.
	 * @throws NullPointerException
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws IOException thrown if the Profile is Read-Only
	 *
	 * @see #putComment
	 */
	public void putComments(final String section, final Vector comments)
			throws NullPointerException, SectionNotFoundException,
				   InvalidSectionNameException, IOException
	{
		verifyWriteAccess("Profile.putComments(" + section +
						", " + comments + ")");

		// The caller's vector is copied so later changes to it do not alter the stored comments;
		// elements are not type-checked, and WriteFile casts each to String.
		Vector c = new Vector(comments.size());
		Enumeration e = comments.elements();
		while (e.hasMoreElements())
			c.addElement(e.nextElement());

		Section s = findSection(section);
		// Replaces all previous comments for the section rather than appending.
		s.comments = c;
		dirty = true;
	}

	/**
	 * Sets a series of comments for the given key under the given section.
	 * If either the section or key does not exist, then Profile throws an
	 * exception.
	 * @throws NullPointerException
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws KeyNotFoundException thrown if the key does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws InvalidKeyNameException thrown if the key name is not valid
	 * @throws IOException thrown if the Profile is Read-Only
	 *
	 * @see #putComment
	 */
	public void putComments(final String section,
							final String key, final Vector comments)
			throws NullPointerException, SectionNotFoundException,
					KeyNotFoundException, InvalidSectionNameException, 
					InvalidKeyNameException, IOException
	{
		verifyWriteAccess("Profile.putComments(" + section + ", " + key +
						", " + comments + ")");

		Vector c = new Vector(comments.size());
		Enumeration e = comments.elements();
		while (e.hasMoreElements())
			c.addElement(e.nextElement());

		Section s = findSection(section);
		KeyValue kv = findKey(s, key);
		kv.comments = c;
		dirty = true;
	}

	/**
	 * Retrieves the comments for the given section.
	 * @return returns a copy of the comments as a Vector of String
	 * objects, empty if there are no comments for the section
	 * @throws NullPointerException
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 *
	 * @see #putComments
	 */
	public Vector getComments(final String section)
			throws NullPointerException, SectionNotFoundException,
					InvalidSectionNameException
	{
		Section s = findSection(section);

		Vector v = s.comments;
		Vector c = new Vector(v.size());
		Enumeration e = v.elements();
		while (e.hasMoreElements())
			c.addElement(e.nextElement());

		return c;
	}

	/**
	 * Retrieves the comments for the given key under the
	 * given section.
	 * @return returns a copy of the comments as a Vector of String
	 * objects, empty if there are no comments for the key
	 * @throws NullPointerException
	 * @throws SectionNotFoundException thrown if the section does not exist
	 * @throws KeyNotFoundException thrown if the key does not exist
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws InvalidKeyNameException thrown if the key name is not valid
	 *
	 * @see #putComments
	 */
	public Vector getComments(final String section, final String key)
			throws NullPointerException, SectionNotFoundException,
					KeyNotFoundException, InvalidSectionNameException, 
					InvalidKeyNameException
	{	
		Section s = findSection(section);
		KeyValue kv = findKey(s, key);

		Vector v = kv.comments;
		Vector c = new Vector(v.size());
		Enumeration e = v.elements();
		while (e.hasMoreElements())
			c.addElement(e.nextElement());

		return c;
	}

	/**
	 * Removes the given section and all of the keys under it from the Profile.
	 * The operation will not be written to the Profile until
	 * <code>Profile.write()</code> is called.
	 * @throws NullPointerException
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws IOException thrown if the Profile is Read-Only
	 */
	public void removeSection(final String section)
		throws NullPointerException, InvalidSectionNameException, IOException
	{
		verifyWriteAccess("Profile.removeSection(" + section + ")");

		try {
			Section s = findSection(section);
			// Removing a missing section is silently ignored and leaves dirty unchanged.
			sections.removeElement(s);
			dirty = true;
		} catch (SectionNotFoundException e) { }
	}

	/**
	 * Removes the given key under the specified section from the Profile.
	 * The operation will not be written to the Profile until
	 * <code>Profile.write()</code> is called.
	 * @throws NullPointerException
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws InvalidKeyNameException thrown if the key name is not valid
	 * @throws IOException thrown if the Profile is Read-Only
	 */
	public void removeKey(final String section, final String key)
			throws NullPointerException, InvalidSectionNameException, 
					InvalidKeyNameException, IOException
	{
		verifyWriteAccess("Profile.removeKey(" + section + "," + key + ")");

		try {
			Section s = findSection(section);
			KeyValue kv = findKey(s, key);
			s.keys.removeElement(kv);
			dirty = true;
		} catch (NotFoundException e) { }
	}

	/**
	 * Returns <b>true</b> if the section exists.
	 * @throws NullPointerException
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 */
	public boolean exists(final String section)
			throws NullPointerException, InvalidSectionNameException
	{
		try {
			Section s = findSection(section);
		} catch (SectionNotFoundException e) { return false; }
		return true;
	}

	/**
	 * Returns <b>true</b> if the key and its section exist.
	 * @throws NullPointerException
	 * @throws InvalidSectionNameException thrown if the section name is not valid
	 * @throws InvalidKeyNameException thrown if the key name is not valid
	 */
	public boolean exists(final String section, final String key)
			throws NullPointerException, InvalidSectionNameException,
					InvalidKeyNameException
	{
		try {
			Section s = findSection(section);
			KeyValue kv = findKey(s, key);
		} catch (NotFoundException e) { return false; }
		return true;
	}

	/**
	 * Writes any changes that have been made to the .ini file.
	 * @throws IOException thrown if there was an error writing
	 * to the Profile or if the Profile is Read-Only
	 */
	public void write()
			throws IOException
	{
		verifyWriteAccess("Profile.write()");
		WriteFile();
	}

	/**
	 * Returns the path to this Profile
	 * @return returns the path to this Profile
	 */
	public String getPath()
	{
		return path;
	}

	///////////////////////////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////////////////////////

	// Initialize a Profile object
	private void init(String pathname, int access)
			throws FileNotFoundException, IOException
	{
		path = pathname;
		this.access = access;

		switch (access)
		{
			case Profile.ACCESS_READ_ONLY:
			{
				ReadFile();
				break;
			}
			case Profile.ACCESS_READ_WRITE:
			{
				// In read-write mode a missing file is not an error; the profile starts empty and
				// the file is created on the first write.
				File f = new File(pathname);
				if (f.exists())
					ReadFile();
			}
		}
	}

	// Read the contents of the .ini file into memory
	private void ReadFile()
			throws IOException
	{
		// Read-only access reads the file unconditionally, so a missing path surfaces as
		// FileNotFoundException from FileReader.
		LineNumberReader file = new LineNumberReader(
				new BufferedReader(new FileReader(new File(path))));

		Vector comments = new Vector();
		Section s = null;

		String input;
		while ((input = file.readLine()) != null)
		{
			input = input.trim();

			int size = input.length();
			if (size == 0)
				continue;

			char c0 = input.charAt(0);

			// Look for a comment
			if (c0 == ';')
			{
				comments.addElement(input.substring(1));
				continue;
			}

			// Look for a section; lines starting with '[' are never keys
			if (c0 == '[')
			{
				// Only a line that both starts with '[' and ends with ']' opens a section; a line
				// like "[abc" is skipped entirely and never read as a key.
				if (input.charAt(size - 1) == ']')
				{
					// If previously found section, then add it.
					if (s != null)
					{
						sections.addElement(s);
						s = null;
					}

					// The name is taken between the brackets without trimming, so "[ abc ]" yields
					// " abc ", which findSection then rejects as invalid and the line is skipped.
					String sn = input.substring(1, size - 1);

					// Check for duplicates
					try { findSection(sn); }
					catch (InvalidSectionNameException e) { continue; }
					catch (SectionNotFoundException e) {
						s = new Section();
						s.name = sn;
						// Comment lines gathered since the last section or key belong to this
						// section and are written back above its header.
						s.comments = comments;
						comments = new Vector();
					}
				}
				continue;
			}

			// Must be a key
			int p = input.indexOf('=');
			// A line with no '=' that is not a comment or header is ignored without error.
			if (p != -1)
			{
				// Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c";
				// spaces around the '=' are dropped, so "a = b" gives key "a" and value "b".
				String	key = input.substring(0, p).trim();
				String	value = input.substring(p + 1).trim();

				// Skip bogus lines
				if (key.length() == 0)
					continue;

				// Keys must be under a section
				if (s == null)
					continue;

				// Add key to current section
				KeyValue kv = new KeyValue();
				kv.key = key;
				kv.value = value;
				// The pending comments are handed over to this key and a fresh list is started, so
				// each comment line is attached to exactly one following entry.
				kv.comments = comments;
				s.keys.addElement(kv);
				comments = new Vector();
			}
		}

		file.close();

		// Comments after the last entry are never attached to anything and are lost on the next
		// write.
		if (s != null)
			sections.addElement(s);
	}

	// Write the contents of memory back to the .ini file
	private void WriteFile()
			throws IOException
	{
		// Nothing is written unless a put or remove changed memory, so write() on an unchanged
		// profile leaves the file untouched.
		if (!dirty)
			return;

		// FileWriter truncates the file before anything is written; if an exception occurs
		// part-way, the file is left partly written.
		PrintWriter file = new PrintWriter(
				new BufferedWriter(new FileWriter(new File(path))));

		Enumeration se = sections.elements();
		while (se.hasMoreElements())
		{
			Section s = (Section)se.nextElement();

			// Write out the comments for the section
			Enumeration ce = s.comments.elements();
			while (ce.hasMoreElements())
			{
				String comment = (String)ce.nextElement();
				// Comments are stored without their leading ';', so it is added back here; this
				// round-trips with the substring(1) in ReadFile.
				file.println(";" + comment);
			}

			file.println("[" + s.name + "]");

			Enumeration ke = s.keys.elements();
			while (ke.hasMoreElements())
			{
				KeyValue kv = (KeyValue)ke.nextElement();

				// Write out the comments for the key
				ce = kv.comments.elements();
				while (ce.hasMoreElements())
				{
					String comment = (String)ce.nextElement();
					file.println(";" + comment);
				}

				file.println(kv.key + "=" + kv.value);
			}
		}

		file.close();
		// PrintWriter keeps its write errors to itself; one is thrown here, before dirty is
		// cleared, so a failed write leaves the profile dirty for a retry.
		if (file.checkError())
			throw new IOException("Error writing " + path);
		dirty = false;
	}

	// Finds the given section in the Profile
	private Section findSection(String section)
			throws SectionNotFoundException, InvalidSectionNameException
	{
		// Verify the section name
		if (!section.equals(section.trim()) || (section.indexOf(']') != -1))
			throw new InvalidSectionNameException(section);

		// Find the section
		Enumeration e = sections.elements();
		while (e.hasMoreElements())
		{
			Section s = (Section)e.nextElement();
			// Names match case-insensitively, so "Main" and "MAIN" refer to the same section.
			if (s.name.equalsIgnoreCase(section))
				return s;
		}

		throw new SectionNotFoundException(section);
	}

	// Finds the given key in the specified section
	private KeyValue findKey(Section section, String key)
			throws KeyNotFoundException, InvalidKeyNameException
	{
		// Verify the key name
		if (!key.equals(key.trim()) || (key.indexOf('=') != -1) ||
			(key.charAt(0) == '['))
			throw new InvalidKeyNameException(key);

		// Find the key
		Enumeration e = section.keys.elements();
		while (e.hasMoreElements())
		{
			KeyValue	k = (KeyValue)e.nextElement();
			// Keys also match case-insensitively; a stored "Port" is found by "port".
			if (k.key.equalsIgnoreCase(key))
				return k;
		}

		throw new KeyNotFoundException(section.name + "," + key);
	}

	// Make sure the profile is writable
	private void verifyWriteAccess(String operation)
			throws IOException
	{
		if (access == ACCESS_READ_ONLY)
			throw new IOException("No write permissions for " + operation);
	}
}
