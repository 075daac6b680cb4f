/*
 * Represents one managed system: its display name, DNS name, port, timeout, SNMP connection and
 * status object. The constructor parses the port and timeout with fallbacks, takes a unique id,
 * and builds the connection and an initial status. run() resolves the DNS name, gives the address
 * to the connection, and replaces and refreshes the status. getStatus reduces all of this to one
 * of three codes.
 */
package com.pelviza.pam.servlets;

import java.net.InetAddress;
import java.net.UnknownHostException;

/*******************************************************************************************
*
* Class PAMSystem
*
* A PAMSystem represents a managed system reached through an SNMP connection.
*
*******************************************************************************************/

public class PAMSystem extends DataFetch
{
	public static final int SYSTEM_OK = 0;
	public static final int SYSTEM_NOT_FOUND = -1;
	public static final int AGENT_NOT_FOUND = -2;
	
	/**
	 * This counter is shared by every instance. getNewSystemId is synchronized and returns "0",
	 * "1" and so on, so two systems never get the same id.
	 */
	private static long _mastersystemid = 0;

	private String _displayname, _dns;
	private String _port, _timeout;
	private int _portInt, _timeoutInt;
	private String _systemid;
	private SNMPConnection _connection;
	private ManagementSystemStatus _mss;
	private InetAddress _inetaddr;

	public PAMSystem(String displayname, String dns, String port, String timeout)
	{
		_displayname = displayname;
		_dns = dns;
		
		// A non-numeric or null port, such as "abc", makes Integer.parseInt throw. Both forms then
		// become 2362, so the string and int stay in step. The timeout block below works the same
		// way with 5000.
		try {
			_port = port;
			_portInt = Integer.parseInt(port);
		} catch (NumberFormatException nfe) {
			_port = "2362";
			_portInt = 2362;
		}//end try-catch	
		
		try {
			_timeout = timeout;
			_timeoutInt = Integer.parseInt(timeout);
		} catch (NumberFormatException nfe) {
			_timeout = "5000";
			_timeoutInt = 5000;
		}//end try-catch	

		_systemid = getNewSystemId();
		// The connection is built from the parsed ints. setConnection finds no earlier connection
		// to close at this point.
		SNMPConnection l_connect = new SNMPConnection(_portInt,_timeoutInt);
		setConnection(l_connect);
		setSystemStatus(new ManagementSystemStatus(l_connect));
	}
	
	// for extended classes
	protected PAMSystem(){}
	
	public String getDisplayName(){return _displayname;}
	public String getDns(){return _dns;}
	public String getPort(){return _port;}
	public int getPortInt(){return _portInt;}
	public String getSystemId(){return _systemid;}
	protected static synchronized String getNewSystemId(){return String.valueOf(_mastersystemid++);}
	public String getTimeout(){return _timeout;}
	/**
	 * Nothing happens if the text is unchanged. Otherwise both forms are updated, falling back to
	 * 5000, and the new value is pushed to the connection. Fetching it through getConnection()
	 * also triggers getData().
	 */
	public synchronized void setTimeout(String timeout)
	{
		if((_timeout == null) || (!_timeout.equals(timeout)))
		{
			try {
				_timeout = timeout;
				_timeoutInt = Integer.parseInt(timeout);
			} catch (NumberFormatException nfe) {
				_timeout = "5000";
				_timeoutInt = 5000;
			}//end try-catch	
			SNMPConnection connect = getConnection();
			if(connect != null)
				connect.setTimeout(_timeoutInt);
		}
	}
	public int getTimeoutInt(){return _timeoutInt;}
	/**
	 * This is the int form of setTimeout. It keeps the string copy in step and pushes a changed
	 * value to the connection.
	 */
	public synchronized void setTimeoutInt(int timeout)
	{
		if(timeout != _timeoutInt)
		{
			_timeoutInt = timeout;
			_timeout = String.valueOf(timeout);
			SNMPConnection connect = getConnection();
			if(connect != null)
				connect.setTimeout(_timeoutInt);
		}
	}
	/**
	 * The address, or null if the name does not resolve, is set on the connection before the new
	 * status object is built on it and refreshed.
	 */
	public void run()
	{
		InetAddress l_ia;
		try { l_ia = InetAddress.getByName(_dns); }
		catch(UnknownHostException uhe) { l_ia = null; }
		setInetAddr(l_ia);
		_connection.setInetAddr(l_ia);
		ManagementSystemStatus l_status = new ManagementSystemStatus(_connection);
		setSystemStatus(l_status);
		l_status.refreshData();
	}
		
	
	
	public void closeConnection()
	{
		if(_connection != null)
			_connection.closeSocket();
	}
	public SNMPConnection getConnection()
	{
		getData();
		return _connection;
	}
	public void setConnection( SNMPConnection connection )
	{
	// The old socket is closed before the reference is replaced.
	closeConnection();
	_connection = connection;
	}
	public InetAddress getInetAddr()
	{
		getData();
		return _inetaddr;
	}
	public void setInetAddr(InetAddress inetaddr)
	{
		_inetaddr = inetaddr;
	}
	public String getIpAddress()
	{
		InetAddress ia = getInetAddr();
		// An unresolved system reports the literal "Unknown".
		return (ia!=null ? ia.getHostAddress() : "Unknown");
	}
	/**
	 * An unresolved address gives SYSTEM_NOT_FOUND (-1). A resolved address gives SYSTEM_OK (0)
	 * when the status object reports OK, and AGENT_NOT_FOUND (-2) otherwise.
	 */
	public int getStatus()
	{
		int status = SYSTEM_NOT_FOUND;
		if(getInetAddr() != null)
			status = getSystemStatus().isStatusOK() ? SYSTEM_OK : AGENT_NOT_FOUND;
		return status;
	}
	public ManagementSystemStatus getSystemStatus(){getData(); return _mss;}
	public void setSystemStatus(ManagementSystemStatus mss){_mss = mss;}
	
	/**
	 * Reads the fields directly, without getData(), so it never triggers a fetch.
	 */
	public String toString()
	{
		StringBuffer str = new StringBuffer(super.toString());
		str.append("[");
		str.append("display name=");
		str.append(_displayname);
		str.append(",dns=");
		str.append(_dns);
		str.append(",port=");
		str.append(_port);
		str.append(",sys id=");
		str.append(_systemid);
		str.append(",timeout=");
		str.append(_timeout);
		str.append("]");
		return str.toString();
	}
}
