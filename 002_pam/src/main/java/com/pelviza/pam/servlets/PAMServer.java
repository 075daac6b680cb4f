/*
 * Reports facts about the host running the server. OS and Java properties are read once when the
 * class loads, and uptime is measured from that same moment. The version, session count and
 * session timeout are read on each call. run() resolves the local host and stores its name and
 * address. getDNSName and getIPAddress call getData() before reading those fields, and any value
 * that cannot be found is reported as UNKNOWN.
 */
package com.pelviza.pam.servlets;

import com.pelviza.pam.common.Version;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;

import vq.server.Sessions;
import vq.server.console;

/*******************************************************************************
*
* ------------------------------ Class PAMServer --------------------------------
*
*******************************************************************************/
public class PAMServer extends DataFetch
{
	public static final String UNKNOWN = "Unknown";
	
	/**
	 * This is set once at class initialization and shared by all instances, so uptime counts from
	 * class load, not from when an instance was built.
	 */
	private static long _uptime_start = System.currentTimeMillis();
	private static String _os_name, _os_arch, _os_version,
		_java_vendor, _java_version;
	
	/**
	 * Each property is read in its own try, so a SecurityException on one leaves the others
	 * intact. UNKNOWN is also the getProperty default for a property that is absent.
	 */
	static
	{
		try	{ _os_name = System.getProperty("os.name",UNKNOWN); }
		catch(SecurityException se)	{ _os_name = UNKNOWN; }
		
		try	{ _os_arch = System.getProperty("os.arch",UNKNOWN); }
		catch(SecurityException se)	{ _os_arch = UNKNOWN; }
		
		try	{ _os_version = System.getProperty("os.version",UNKNOWN); }
		catch(SecurityException se)	{ _os_version = UNKNOWN; }	
		
		try	{ _java_vendor = System.getProperty("java.vendor",UNKNOWN); }
		catch(SecurityException se)	{ _java_vendor = UNKNOWN; }
	
		try	{ _java_version = System.getProperty("java.version",UNKNOWN); }
		catch(SecurityException se)	{ _java_version = UNKNOWN; }
	}

	private InetAddress _localhost;
	private String _dns_name;
	private String _ip_address;

	public String getOSName()
	{
		return _os_name;
	}
	
	public String getOSArch()
	{
		return _os_arch;
	}
	
	public String getOSVersion()
	{
		return _os_version;
	}

	public String getJavaVendor()
	{
		return _java_vendor;
	}
	
	public String getJavaVersion()
	{
		return _java_version;
	}

	public String getPAMVersion()
	{
		return( Version.getVersionDisplayString() );
	}

	public String getPAMUptime()
	{
		return PAMUtil.formatMilliSeconds(System.currentTimeMillis()-_uptime_start);
	}

	// Get the number of sessions that are active on the server
	// Returns either an integer number as a string, or UNKNOWN (if it can't be determined)
	public String getSessionCount()
	{
		Sessions sessions = console.getSessions();
		if(sessions != null)
		{
			int count = 0;
			// The loop body is empty. Each step moves to the next id and adds one, so count ends
			// equal to the number of ids.
			for(Enumeration e = sessions.getIds(); e.hasMoreElements(); e.nextElement(), count++) {}
			return Integer.toString(count);
		}
		else
			return UNKNOWN;
	}
	
	public String getSessionTimeout()
	{
		return PAMUtil.formatMinutes(console.getSessionTimeout());
	}
 	

	public void run()
	{
		InetAddress l_ia = null;
		// If the lookup fails, the null address is still stored, and both name and address become
		// UNKNOWN below.
		try { l_ia = InetAddress.getLocalHost(); }
		catch(UnknownHostException ioe) { l_ia = null; }
		setLocalhost(l_ia);
		if (l_ia != null)
		{
			_dns_name = l_ia.getHostName();
			// A null or empty host name or address is replaced with UNKNOWN, so once run() has
			// finished neither field is empty.
			if((_dns_name==null) || (_dns_name.length()==0))
				_dns_name = UNKNOWN;
			_ip_address = l_ia.getHostAddress();
			if((_ip_address==null) || (_ip_address.length()==0))
				_ip_address = UNKNOWN;
		}
		else
		{
			_dns_name = UNKNOWN;
			_ip_address = UNKNOWN;
		}
	}

	/**
	 * The name falls back to the IP address only while _dns_name is null or empty. Every path in
	 * run() sets it to a non-empty value.
	 */
	public String getDNSName(){getData(); if ((_dns_name != null) && (_dns_name.length() != 0)){return _dns_name;} else {return getIPAddress();}}
	public String getIPAddress(){getData(); return _ip_address;}
	protected InetAddress getLocalhost() {return _localhost;}
	protected void setLocalhost(InetAddress localhost) {_localhost = localhost;}
}
