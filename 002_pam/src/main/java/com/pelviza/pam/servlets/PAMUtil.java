package com.pelviza.pam.servlets;

import java.io.File;
import java.io.IOException;

/*
 * Various quick utility functions.
 */

public final class PAMUtil
{

// utility classes always use private constructors
private PAMUtil ()
{
}

/**
 * Truncates toward zero before formatting, so 1999 ms shows as one second.
 */
public static String formatMilliSeconds (long milli)
{
  // quick and dirty formatting of prettified milli seconds value
  return formatSeconds (milli / 1000L);
}

public static String formatMinutes (long min)
{
  // quick and dirty formatting of prettified minutes value
  return formatSeconds (min *60L);
}

/**
 * Splits a whole number of seconds into days, hours, minutes and seconds, with days left
 * unbounded; 90061 gives "1d&nbsp;01h&nbsp;01m&nbsp;01s".
 */
public static String formatSeconds (long si)
{
  // quick and dirty formatting of prettified seconds value
  // This is not general purpose - it only does to days.
  long s = si % 60L;
  long m = (si/60L) % 60L;
  long h = (si/(60L*60L)) % 24L;
  long d = (si/(60L*60L*24L));
  StringBuffer buf = new StringBuffer ();
  // The separators are HTML non-breaking spaces, so the result is for page markup and not for
  // plain text.
  buf.append (d).append ("d&nbsp;");
  if (h < 10L)
    buf.append ("0");
  buf.append (h).append ("h&nbsp;");
  if (m < 10L)
    buf.append ("0");
  buf.append (m).append ("m&nbsp;");
  if (s < 10L)
    buf.append ("0");
  buf.append (s).append ("s");
  return buf.toString ();
}

public static void reportUnknownSystem (PAMSupport out, String sysid)
{
  System.out.println("Error: Accessing unknown sys " + sysid);
}

/**
 * Each char is XORed with 6 minus ((i+1)&5), so positions 0 to 3 use 5, 6, 5 and 2. Every key is
 * between 1 and 6, so each char changes, and applying the function twice gives the input back.
 */
public static String hashLogin (String dataString)
{
  // really stupid, insecure, lame password hashing function.
  if (dataString != null) {
    char [] bytes = dataString.toCharArray ();
    for (int i = 0; i != bytes.length; ) {
      // the index is taken before the increment, the key uses the incremented value
      bytes [i++] ^= (7-((i&5)+1));
    }
    return new String (bytes);
  } else {
    return dataString;    // null in, null out
  }
}

public static String escapeScript (String text)
{
  // text for a quoted script string inside an attribute: quotes, markup characters,
  // the backslash and control characters as four-digit unicode escapes
  StringBuffer buf = new StringBuffer (text.length ());
  for (int i = 0; i != text.length (); i++) {
    char c = text.charAt (i);
    if (c < ' ' || "&<>\"'\\".indexOf (c) >= 0)
      buf.append ("\\u").append (Integer.toHexString (c + 0x10000).substring (1));
    else
      buf.append (c);
  }
  return buf.toString ();
}

/**
 * Reads <username>.pam from the working directory. The login fails if that path resolves outside
 * the directory or the file has no Password entry. The stored value goes through hashLogin before
 * it is compared with the given password.
 */
public static boolean validateLogin (String username, String password)
{
  /**
   * @param username Username to test.
   * @param password Password to test.
   *
   * @return true if login succeeds, false if fails.
   */

  String filename = username + ".pam";
  if (!isInWorkingDir (filename)) {
    return false;
  }
  PAMini ini = new PAMini (filename);
  String storedPassword = ini.get ("Password", null);

  if (storedPassword != null) {
    if (password.equals (hashLogin (storedPassword))) {
      return true;
    }
  }
  return false;
}

/**
 * Canonical paths resolve ".." and links first. The trailing separator stops a sibling such as
 * /srv/pam2 matching base /srv/pam. An IOException counts as outside.
 */
private static boolean isInWorkingDir (String filename)
{
  try {
    String base = new File (".").getCanonicalPath ();
    if (!base.endsWith (File.separator))
      base = base + File.separator;
    String path = new File (filename).getCanonicalPath ();
    return path.startsWith (base);
  } catch (IOException e) {
    return false;
  }
}

}	/* PAMUtil */
