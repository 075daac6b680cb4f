package com.pelviza.setup;

import com.pelviza.config.InvalidKeyNameException;
import com.pelviza.config.InvalidSectionNameException;
import com.pelviza.config.KeyNotFoundException;
import com.pelviza.config.Profile;
import com.pelviza.config.SectionNotFoundException;

import java.io.IOException;

/*
 * Context
 *
 * This class gives typed access to the keys of one section of a profile file.
 */
public class Context
{
    /**
     * Every accessor below reads or writes only the section named sectionName.
     */
    private Profile profile;
    private String sectionName;
    
    //Creates a new instance of Context 
    public Context(Profile p, String name)
    {
        profile     = p;
        sectionName = name;
    }
    //////////////////////////////////////////////////////////////////////////////
    // Manipulating the context information
    //////////////////////////////////////////////////////////////////////////////
    /** Remove the named key from the profile file.
      * NOTE ******
      * After calls to putString() or removeKey(), the implementation
      * automatically updates the file. This eliminates the need to flush resources.
      * *************
      *
      * @param keyName - name of the key to remove.
      * @exception IOException write error
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException invalid section name
      */
    public void removeKey(String keyName)
    throws NullPointerException, InvalidKeyNameException,
    IOException, InvalidSectionNameException
    {
        profile.removeKey(sectionName, keyName);
        // Each change is written to disk straight away. A batch of several puts therefore rewrites
        // the file once per put.
        profile.write();
    }
    
    /** Write the named value as the named key in the provided file.
      * NOTE ******
      * After calls to putString() or removeKey(), the implementation
      * automatically updates the file. This eliminates the need to flush resources.
      * *************
      *
      * @param keyName - the name of the key to write
      * @param keyValue - the value to give the specified key
      * @exception IOException write error
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException bad section name
      */
    public void putString(String keyName, String keyValue)
    throws NullPointerException, InvalidKeyNameException,
    IOException, InvalidSectionNameException
    {
        profile.putValue(sectionName, keyName,keyValue);
        profile.write();
    }
    
    /** Return the value associated with the named key in the provided file.
      *
      * @param keyName - the name of the key to read
      * @return a string representing the key value
      * @exception KeyNotFoundException if the specified key or its section was not found
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException bad section name
      */
    public String getString(String keyName)
    throws NullPointerException, KeyNotFoundException, InvalidKeyNameException, InvalidSectionNameException        
    {
        // The empty string is always replaced or an exception is thrown; it is never returned.
        String keyValue = new String();
        try
        {
            keyValue = profile.getValue(sectionName, keyName);
        }
        catch (SectionNotFoundException  e)
        {
            // A missing section is reported as a missing key, so callers handle only one kind of
            // not-found.
            throw new KeyNotFoundException(keyName);
        }
        return keyValue;
    }
    
    /** Write the named value as the named key in the provided file.
      * NOTE ******
      * After calls to putString() or removeKey(), the implementation
      * automatically updates the file. This eliminates the need to flush resources.
      * *************
      *
      * @param keyName - the name of the key to write
      * @param keyValue - the value to give the specified key
      * @exception IOException write error
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException bad section name
      */
    public void putBooleanObject(String keyName, Boolean keyValue)
    throws NullPointerException, InvalidKeyNameException,
    InvalidSectionNameException, IOException
    {
        putString(keyName, keyValue.toString());
    }
    
    /** Return the value associated with the named key in the provided file.
     *
     * @param keyName - the name of the key to read
     * @return the key value as a Boolean
     * @exception KeyNotFoundException if the specified key or its section was not found
     * @exception InvalidKeyNameException key name has an unknown format
     * @exception InvalidSectionNameException bad section name
     */
    public Boolean getBooleanObject(String keyName)
    throws NullPointerException, KeyNotFoundException, InvalidKeyNameException, InvalidSectionNameException        
    {
         // Any text other than "true" (ignoring case) reads as false, including malformed values.
         return Boolean.valueOf( getString(keyName) );
    }
    
    /** Write the named value as the named key in the provided file.
     * NOTE ******
     * After calls to putString() or removeKey(), the implementation
     * automatically updates the file. This eliminates the need to flush resources.
     * *************
     *
     * @param keyName - the name of the key to write
     * @param keyValue - the value to give the specified key
     * @exception IOException write error
     * @exception InvalidKeyNameException key name has an unknown format
     * @exception InvalidSectionNameException bad section name
     */
    public void putBoolean(String keyName, boolean keyValue)
    throws NullPointerException, InvalidKeyNameException, InvalidSectionNameException, IOException
    {
        putString(keyName, new Boolean(keyValue).toString());
    }
    
    /** Return the value associated with the named key in the provided file.
     *
     * @param keyName - the name of the key to read
     * @return the key value as a boolean
     * @exception KeyNotFoundException if the specified key or its section was not found
     * @exception InvalidKeyNameException key name has an unknown format
     * @exception InvalidSectionNameException bad section name
     */
    public boolean getBoolean(String keyName)
    throws NullPointerException, KeyNotFoundException, InvalidKeyNameException, InvalidSectionNameException
    {
        return getBooleanObject(keyName).booleanValue();
    }
    
    /** Write the named value as the named key in the provided file.
      * NOTE ******
      * After calls to putString() or removeKey(), the implementation
      * automatically updates the file. This eliminates the need to flush resources.
      * *************
      *
      * @param keyName - the name of the key to write
      * @param keyValue - the value to give the specified key
      * @exception IOException write error
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException bad section name
      */
    public void putIntegerObject(String keyName, Integer keyValue)
    throws NullPointerException, InvalidKeyNameException,
    InvalidSectionNameException, IOException
    {
        putString(keyName, keyValue.toString());
    }
    
    /** Return the value associated with the named key in the provided file.
     *
     * @param keyName - the name of the key to read
     * @return the key value as an Integer
     * @exception KeyNotFoundException if the specified key or its section was not found
     * @exception InvalidKeyNameException key name has an unknown format
     * @exception InvalidSectionNameException bad section name
     */
    public Integer getIntegerObject(String keyName)
    throws NullPointerException, KeyNotFoundException, InvalidKeyNameException, InvalidSectionNameException
    {
        // A value that is not a decimal integer throws NumberFormatException, which is not
        // declared.
        return Integer.valueOf( getString(keyName) );
    }
    
    /** Write the named value as the named key in the provided file.
      * NOTE ******
      * After calls to putString() or removeKey(), the implementation
      * automatically updates the file. This eliminates the need to flush resources.
      * *************
      *
      * @param keyName - the name of the key to write
      * @param keyValue - the value to give the specified key
      * @exception IOException write error
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException bad section name
      */
    public void putInt(String keyName, int keyValue)
    throws NullPointerException, InvalidKeyNameException,
    InvalidSectionNameException, IOException
    {
        putString(keyName, String.valueOf(keyValue));
    }
    
    /** Return the value associated with the named key in the provided file.
     *
     * @param keyName - the name of the key to read
     * @return the key value as an int
     * @exception KeyNotFoundException if the specified key or its section was not found
     * @exception InvalidKeyNameException key name has an unknown format
     * @exception InvalidSectionNameException bad section name
     */
    public int getInt(String keyName)
    throws NullPointerException, KeyNotFoundException, InvalidKeyNameException, InvalidSectionNameException
    {
        return getIntegerObject(keyName).intValue();
    }
    
    /** Write the named value as the named key in the provided file.
      * NOTE ******
      * After calls to putString() or removeKey(), the implementation
      * automatically updates the file. This eliminates the need to flush resources.
      * *************
      *
      * @param keyName - the name of the key to write
      * @param keyValue - the value to give the specified key
      * @exception IOException write error
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException bad section name
      */
    public void putLongObject(String keyName, Long keyValue)
    throws NullPointerException, InvalidKeyNameException,
    InvalidSectionNameException, IOException
    {
        putString(keyName, keyValue.toString());
    }
    
    /** Return the value associated with the named key in the provided file.
     *
     * @param keyName - the name of the key to read
     * @return the key value as a Long
     * @exception KeyNotFoundException if the specified key or its section was not found
     * @exception InvalidKeyNameException key name has an unknown format
     * @exception InvalidSectionNameException bad section name
     */
    public Long getLongObject(String keyName)
    throws NullPointerException, KeyNotFoundException, InvalidKeyNameException, InvalidSectionNameException
    {
        // A non-numeric value throws NumberFormatException, as getIntegerObject does.
        return Long.valueOf( getString(keyName) );
    }
    
    /** Write the named value as the named key in the provided file.
      * NOTE ******
      * After calls to putString() or removeKey(), the implementation
      * automatically updates the file. This eliminates the need to flush resources.
      * *************
      *
      * @param keyName - the name of the key to write
      * @param keyValue - the value to give the specified key
      * @exception IOException write error
      * @exception InvalidKeyNameException key name has an unknown format
      * @exception InvalidSectionNameException bad section name
      */
    public void putLong(String keyName, long keyValue)
    throws NullPointerException, InvalidKeyNameException,
    InvalidSectionNameException, IOException
    {
        putString(keyName, String.valueOf(keyValue));
    }
    
    /** Return the value associated with the named key in the provided file.
     *
     * @param keyName - the name of the key to read
     * @return the key value as a long
     * @exception KeyNotFoundException if the specified key or its section was not found
     * @exception InvalidKeyNameException key name has an unknown format
     * @exception InvalidSectionNameException bad section name
     */
    public long getLong(String keyName)
    throws NullPointerException, KeyNotFoundException, InvalidKeyNameException, InvalidSectionNameException
    {
        return getLongObject(keyName).longValue();
    }
    
    /** Return the path of the underlying profile file.
     */
    public String getPath()
    {
        return(profile.getPath());
    }
}
