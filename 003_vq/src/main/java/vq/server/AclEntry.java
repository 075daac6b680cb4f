package vq.server;

import java.io.IOException;

import vq.utils.klentry;
import vq.utils.vqos;

/**
 * An <b>AclEntry</b> is a record within an <b>Acl</b> representing a 
 * user, or nested member <b>Acl</b>.
 */
public class AclEntry extends klentry
{
	boolean isAcl;

	public boolean isAcl() { return isAcl; }

	public AclEntry(User newU)
	{
		super(newU.key);
		isAcl=false;
	}

	public AclEntry(Acl newA)
	{
		super(newA.key);
		isAcl=true;
	}

	AclEntry(String userKey, boolean acl)
	{
		super(userKey);
		isAcl=acl;
	}

	public void save(vqos out) throws IOException
	{
		if (isAcl)
			out.writefield("acl", key);
		else
			out.writefield("user", key);
	}

	/**
	 * Looks the key up on every call in the list that matches isAcl, so an entry never resolves to
	 * the other kind.
	 */
	public klentry refersTo()
	{
		if (isAcl)
			return (Acl)console.acls.get(key);
		else
			return (User)console.users.get(key);
	}
}
