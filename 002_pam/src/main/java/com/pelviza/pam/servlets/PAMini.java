/*
 * Keeps name/value string pairs from a small text file in a synchronized hashtable. The
 * constructor loads the file at once, get and set work on the table, and save writes it back only
 * when set or clear has marked it dirty. Calling load again replaces the table contents and clears
 * the flag, so unsaved changes are dropped. Read and write failures only print to the console.
 */
package com.pelviza.pam.servlets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Simple Persistent HashTable and disk i/f
 *
 * Pretty simple, and designed specifically for
 * use in handling the saving/loading of small
 * amounts of data in quasi-INI-file format.
 * It is NOT NOT NOT designed for generalized
 * persistent storage & retrieval.
 */

class PAMini
{

private String filename;
Hashtable data;
boolean dirty;

PAMini (String filename)
{
  this.filename = filename;
  data = new Hashtable (8);
  load ();
}

public String getFileName ()
{
  return filename;
}

public synchronized void clear ()
{
  data.clear ();
  dirty = true;
}

public synchronized String get (String name, String dflt)
{
  String value = (String) data.get (name);
  if (value == null)
    value = dflt;
  return value;
}

public synchronized void load ()
{
  data.clear ();
  try {
    BufferedReader reader = new BufferedReader (new FileReader (filename));
    String line;
    while ((line = reader.readLine ()) != null) {
      line = line.trim ();
      // Lines starting with ; or // are skipped. A line needs an = after at least one character,
      // so "=x" and lines without = are dropped. The split is at the first =, so "a=b=c" gives
      // name a and value b=c.
      int wheretosplit = line.indexOf ("=");
      if (line.startsWith (";") || line.startsWith ("//")) {
        ; // comment only
      } else if (wheretosplit > 0) {
        String name = line.substring (0,wheretosplit).trim ();
        String value = line.substring (wheretosplit+1).trim ();
        data.put (name, value);
      }
    }
    reader.close ();
  } catch (Exception e) {
    System.out.println ("Exception reading file " + filename);
    System.out.println (e);
  }
  // Cleared even when reading failed, so a missing file gives an empty table that a later save
  // leaves alone until something is set.
  dirty = false;
}

public synchronized void save ()
{
  if (dirty) {
    try {
      // Rewrites the whole file in hashtable order; comment lines and the original line order are
      // not kept.
      BufferedWriter writer = new BufferedWriter (new FileWriter (filename));
      Enumeration e = data.keys ();
      while (e.hasMoreElements ()) {
        String name = (String) e.nextElement ();
        String value = (String) data.get (name);
	String line = name + "=" + value;
        writer.write (line, 0, line.length ());
        writer.newLine ();
      }
      writer.flush ();
      writer.close ();
      // Reset only after a complete write, so a failed save is tried again on the next call.
      dirty = false;
    } catch (Exception e) {
      System.out.println ("Exception writing file " + filename);
      System.out.println (e);
    }
  }
}

public synchronized void set (String name, String value)
{
  data.put (name, value);
  dirty = true;
}

}	/* PAMini */
