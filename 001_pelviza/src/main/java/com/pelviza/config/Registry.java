package com.pelviza.config;

import java.util.Vector;

/**
 * Represents a key in the Windows Registry.
 *
 */
public final class Registry
{
	/**
	 * Hive: HKEY_CLASSES_ROOT. This key maps to HKEY_LOCAL_MACHINE\Software\Clsses and HKEY_CURRENT_USER\Software\Classes.
	 */
	public static final Registry CLASSES_ROOT;

	/**
	 * Hive: HKEY_CURRENT_USER. This key maps to HKEY_USERS\<the currently logged in user id>.
	 */
	public static final Registry CURRENT_USER;

	/**
	 * Hive: HKEY_LOCAL_MACHINE. This key contains the system defaults, program settings, etc.
	 */
	public static final Registry LOCAL_MACHINE;

	/**
	 * Hive: HKEY_USERS.
	 */
	public static final Registry USERS;

	/**
	 * Hive: HKEY_PERFORMANCE_DATA.
	 */
	public static final Registry PERFORMANCE_DATA;

	private	int		handle;

	/**
	 * Used only for the predefined roots; handle is otherwise set by openKey in native code.
	 */
	private Registry(final int handle) { this.handle = handle; }

	/**
	 * Opens the registry key with the specified path in the registry hive
	 * represented by parent.
	 * @param parent the registry hive to reference
	 * @param path the registry key
	 */
	public Registry(final Registry parent, final String path)
	{
		// The handle field is filled in natively by openKey using the parent's handle, so parent
		// must be non-null or NullPointerException is thrown here.
		this.openKey(parent.handle, path);
	}

	/**
	 * Returns the names of the child keys of the current registry key.
	 * @return returns a Vector of String objects
	 */
	public native Vector keys();

	/**
	 * Returns the names of all of the values in the current registry key.
	 * @return returns a Vector of String objects
	 */
	public native Vector values();

	/**
	 * Tests for the existence of a key under the specified path.
	 * @param path the key to test
	 * @return returns <b>true</b> if the key exists, otherwise <b>false</b>
	 */
	public native boolean isKey(final String path);

	/**
	 * Tests for the existence of a value in the current key.
	 * @param valueName the name of the value to test
	 * @return returns <b>true</b> if the value exists, <b>false</b> otherwise
	 */
	public native boolean isValue(final String valueName);

	/**
	 * Returns the data type of the specified value.
	 * @param valueName the name of the value from which to read
	 * @return returns the data type of the value
	 */
	public native int type(final String valueName);

	/**
	 * Gets the long data from the Registry.
	 *
	 * @param valueName the name of the value from which to read
	 * @return returns the value as a long
	 */
	public native long getLongValue(final String valueName);

	/**
	 * Sets the long data in the Registry.
	 *
	 * @param valueName the name of the value to which to write
	 * @param v the long to write to the value
	 */
	public native void putLongValue(final String valueName, final long v);

	/**
	 * Gets the string data from the Registry.
	 *
	 * @param valueName the name of the value from which to read
	 * @return returns the value as a String
	 */
	public native String getStringValue(final String valueName);

	/**
	 * Sets the string data in the Registry.
	 *
	 * @param valueName the name of the value to which to write
	 * @param s the String to write to the value
	 */
	public native void putStringValue(final String valueName, final String s);

	/**
	 * Gets the expandable string data from the Registry.
	 *
	 * @param valueName the name of the value from which to read
	 * @return returns the value as a String
	 */
	public native String getExpandableValue(final String valueName);

	/**
	 * Sets the expandable string data in the Registry.
	 *
	 * @param valueName the name of the value to which to write
	 * @param s the String to write to the value
	 */
	public native void putExpandableValue(final String valueName, final String s);

	/**
	 * Removes the key specified by keyPath from the registry.
	 * @param keyPath the key to remove.
	 */
	public native void removeKey(final String keyPath);

	/**
	 * Removes the value specified by valuePath from the registry.
	 * @param valuePath the value to remove.
	 */
	public native void removeValue(final String valuePath);

	/**
	 * Gets the Long data from the Registry.
	 * @param valueName the name of the value from which to read
	 * @return returns the value as a long wrapped into a
	 * java.lang.Long object
	 */
	public Long getLongObjectValue(final String valueName)
	{
		// Wraps the primitive from the native read; a failed read behaves however getLongValue
		// reports it.
		return new Long(getLongValue(valueName));
	}

	/**
	 * Sets the Long data to the Registry.
	 * @param valueName the name of the value from which to write
	 * @param value Long data to set
	 */
	public void putLongObjectValue(final String valueName, final Long value)
	{
		// Auto-unboxing of value throws NullPointerException when value is null.
		putLongValue(valueName, value);
	}

	/**
	 * Native cleanup runs at finalization.
	 */
	protected native void finalize();

	private native void openKey(int handle, final String path);

	static
	{
		// The five predefined roots are built from fixed handle values and passed as the parent
		// handle to openKey; the private constructor stores them without opening anything.
		CLASSES_ROOT = new Registry(0x80000000);
		CURRENT_USER = new Registry(0x80000001);
		LOCAL_MACHINE = new Registry(0x80000002);
		USERS = new Registry(0x80000003);
		PERFORMANCE_DATA = new Registry(0x80000004);
	}
}
