package vq.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import vq.utils.klentry;
import vq.utils.koentry;
import vq.utils.kolist;

/**
 * One session, kept in console.sessions under its key. Its attributes (data) can be written to a
 * file in sessionDir and dropped from memory; touch() reads them back.
 */
class session extends klentry implements HttpSession
{
	/**
	 * Relative, so the session files land under the process's working directory.
	 */
	static String sessionDir="vq/server/sessions/";

	long created=System.currentTimeMillis();
	long lastAccess=created;
	boolean cached=false;	//	a copy of the data is on disk
	boolean dirty=false;	//	the data changed since it was saved
	boolean invalid=false;
	boolean stale=false;	//	the data was unloaded
	kolist data=new kolist();	//	attributes; null = unloaded
	User user;	//	the user the current request authenticated as
	boolean isNew=false;	//	new: the client has not sent the key back yet

	/**
	 * The file is named by the key as it stands; kill() only calls this while the key is still
	 * set.
	 */
	File file()
	{
		return (new File(sessionDir+key));
	}

	/**
	 * Writes the attributes that can be serialised to the session's file.
	 */
	synchronized void save()
	{
		// Unloaded data is already on disk, and killed data has nothing to keep.
		if (data==null) {
			return;
		}
		try {
			// Makes the folder on the first save. A failure here shows up as the exception from
			// opening the file.
			new File(sessionDir).mkdirs();
			ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(file()));
			try {
				for (koentry e=(koentry)data.first(); e!=null; e=(koentry)e.next()) {
					// Attributes that cannot be serialised are left out, so they are gone once the
					// data is unloaded and read back.
					if (e.object instanceof Serializable) {
						out.writeObject(e.key);
						out.writeObject(e.object);
					}
				}
				// The null key ends the list; touch() reads pairs until it meets it.
				out.writeObject(null);
			}
			finally {
				out.close();
			}
			// Set only after the file is closed without error, so a failed save leaves the data
			// dirty.
			cached=true;
			dirty=false;
		}
		catch (Exception e) {
			// Errors are logged, not thrown; the flags keep their old values.
			console.logError("session.save(): "+key+": "+e);
		}
	}

	/**
	 * Saves the data if needed and drops it from memory.
	 */
	synchronized void unload()
	{
		if (data!=null) {
			if (dirty || !cached) {
				save();
			}
			// Without a copy on disk the data stays in memory.
			if (cached) {
				data=null;
				stale=true;
			}
		}
	}

	/**
	 * Reads unloaded data back from the file; data stays null if that fails.
	 */
	synchronized void touch()
	{
		if (data==null && cached) {
			try {
				ObjectInputStream in=new ObjectInputStream(new FileInputStream(file()));
				try {
					kolist d=new kolist();
					String k=(String)in.readObject();
					while (k!=null) {
						d.addData(k,in.readObject());
						k=(String)in.readObject();
					}
					data=d;
				}
				finally {
					in.close();
				}
			}
			catch (Exception e) {
				// Readers then see no attributes, and putValue starts a new list.
				data=null;
			}
		}
	}

	/**
	 * Drops the data and its file. The caller removes the session from its list first.
	 */
	public synchronized void kill()
	{
		// The key is null after a first kill, since klentry.kill() clears it.
		if (key!=null) {
			file().delete();
		}
		invalid=true;
		data=null;
		user=null;
		// Comes last because it clears the key that file() needs.
		super.kill();
	}

	//	HttpSession

	public Object getAttribute(String name)
	{
		return (getValue(name));
	}

	public Enumeration getAttributeNames()
	{
		touch();
		// A snapshot; empty when the data cannot be read back.
		return (data==null ? new kolist().enumKeys() : data.enumKeys());
	}

	public long getCreationTime()
	{
		return (created);
	}

	public String getId()
	{
		return (key);
	}

	public long getLastAccessedTime()
	{
		return (lastAccess);
	}

	public int getMaxInactiveInterval()
	{
		// sessionTimeout is taken as minutes; 30 gives 1800 seconds.
		return ((int)console.sessionTimeout*60);
	}

	/**
	 * Has no effect; every session's interval comes from console.sessionTimeout.
	 */
	public void setMaxInactiveInterval(int interval)
	{
	}

	public HttpSessionContext getSessionContext()
	{
		return (console.sessions);
	}

	public synchronized Object getValue(String name)
	{
		touch();
		if (data==null) {
			return (null);
		}
		koentry e=(koentry)data.get(name);
		return (e==null ? null : e.object);
	}

	public synchronized String[] getValueNames()
	{
		touch();
		if (data==null) {
			return (new String[0]);
		}
		String[] names=new String[data.count()];
		int i=0;
		for (koentry e=(koentry)data.first(); e!=null; e=(koentry)e.next()) {
			names[i++]=e.key;
		}
		return (names);
	}

	public void invalidate()
	{
		// Removed from the list first, because kill() clears the links that removal needs.
		console.sessions.remove(this);
		kill();
	}

	public boolean isNew()
	{
		return (isNew);
	}

	public synchronized void putValue(String name,Object value)
	{
		touch();
		if (data==null) {
			// The data could not be read back, so a new list is started and the next save replaces
			// the file.
			data=new kolist();
		}
		koentry e=(koentry)data.get(name);
		if (e==null) {
			data.addData(name,value);
		}
		else {
			// An existing name keeps its place in the list; only the value changes.
			e.object=value;
		}
		dirty=true;
	}

	public void setAttribute(String name,Object value)
	{
		putValue(name,value);
	}

	public synchronized void removeValue(String name)
	{
		touch();
		if (data!=null) {
			koentry e=(koentry)data.get(name);
			if (e!=null) {
				data.remove(e);
				// Marked dirty only when something was actually removed.
				dirty=true;
			}
		}
	}

	public void removeAttribute(String name)
	{
		removeValue(name);
	}
}
