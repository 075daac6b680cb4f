package com.pelviza.pam.servlets;

import com.pelviza.pam.common.Network;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/********************************************************************************************
*
* PAMSystemMgmt - wrapper class for the system table to simplify interacting with the
*		hashtable and handle overflow conditions in a consistent fashion when dealing
*		with creation of/destructors on PAMSystem objects
*
********************************************************************************************/

public class PAMSystemMgmt
{
	private Hashtable _systems;

	// constructor
		public PAMSystemMgmt() { _systems = new Hashtable(16); }

	// accessor methods
		public final int getSystemsCount() {return _systems.size();}
		public final Enumeration getSystemsEnum() {return _systems.elements();}
		public final Enumeration getSystemsKeys() {return _systems.keys();}
		protected final Hashtable getSystems() {return _systems;}

	// add system - returns true on success
		public synchronized boolean addSystem(HttpServletRequest req)
		{
	        boolean success = false;
			// At most 16 systems; past that addSystem returns false without reading the request.
			if(getSystemsCount() < 16) {
				String name = req.getParameter("NewDisplayName").trim();
				String dns = req.getParameter("NewSystemName").trim();
				String port = req.getParameter("NewSNMPPort").trim();
				String timeout = "5000";
					// When only one of name and DNS name is given, it is used for both; when both
					// are blank, validation fails.
					if (name.length() == 0 && dns.length() > 0)
						name = dns;
					else if (dns.length() == 0 && name.length() > 0)
						dns = name;
				// The display name must be non-empty and unique, ignoring case, among existing
				// systems.
				if (isValidDisplayName(name) && Network.isDNSValidName(dns) && Network.isPortValid(port)) {
					PAMSystem sys = new PAMSystem(name, dns, port, timeout);
					// Systems are keyed by their generated id, not by display name.
					getSystems().put(sys.getSystemId(), sys);
					success = true;
				}
			}
			return success;
		}
	
	// clear all systems
		public synchronized void clearSystems()
		{
			for(Enumeration e = getSystemsEnum(); e.hasMoreElements(); )
			{
				PAMSystem systoclear = (PAMSystem)e.nextElement();
				// Sockets are closed before the table is cleared so none are left open.
				systoclear.closeConnection();
			}
			getSystems().clear();
		}

	// get system
		public PAMSystem findSystem(String id)
		{
			PAMSystem sys = null;
			try {
				sys = (PAMSystem)getSystems().get(id);
			} catch (Exception e) { /* bury */ }
			return sys;
		}

	// put system
		public PAMSystem putSystem(String id, PAMSystem sys)
		{
			return (PAMSystem)getSystems().put(id,sys);
		}
	
	// remove a system
	// returns true if remove system succeeded; otherwise returns false
		public synchronized boolean removeSystem(String id)
		{
	        boolean success = false;
			try {
					Object obj = getSystems().remove(id);
					// Removing an unknown id still returns true; false comes only from an
					// exception.
					if(obj != null && obj instanceof PAMSystem)
						((PAMSystem)obj).closeConnection();
					success = true;
			} catch(Exception e)    {/* bury */ }
			return success;
		}


	//  get updated systems
		public synchronized Vector getUpdatedSystems()
		{
			Vector sorted = new Vector(getSystems().size());
			// instruct systems to go out and get updated data
			for (Enumeration e=getSystemsEnum(); e.hasMoreElements();)
			{
				PAMSystem systorefresh = (PAMSystem)e.nextElement();
				// All systems refresh before sorting so the sort reads current display names.
				systorefresh.refreshData();
			}
			// add systems to vector in sorted order using simple insertion-sort algorithm
			for(Enumeration e=getSystemsEnum(); e.hasMoreElements();)
			{
				PAMSystem systoinsert = (PAMSystem)e.nextElement();
				int inserthere = 0;
				// try to find where 'systoinsert' goes in the sorted vector
				for(inserthere = 0;
						inserthere < sorted.size() &&
						systoinsert.getDisplayName().toLowerCase().compareTo(
							((PAMSystem)sorted.elementAt(inserthere)).getDisplayName().toLowerCase()) > 0; inserthere++)
					;
				sorted.insertElementAt(systoinsert,inserthere);
			}
			return sorted;
		}
		
	//  isValidDisplayName()
		public synchronized boolean isValidDisplayName(String name)
		{
			boolean valid = false;
			if(name.length() > 0)
			{
				boolean duplicated = false;
				for (Enumeration e=getSystemsEnum(); e.hasMoreElements();)
				{
					PAMSystem existingsys = (PAMSystem)e.nextElement();
					if(name.equalsIgnoreCase(existingsys.getDisplayName()))
					{
						duplicated = true;
						break;
					}
				}
				valid = !duplicated;
			}
			return valid;
		}
}
