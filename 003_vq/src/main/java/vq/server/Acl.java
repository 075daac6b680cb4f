package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * An <b>ACL</b> is a collection of <b>users</b> and other
 * <b>ACL</b>s.
 */
public class Acl extends klentry
{
	String description = "New ACL";
	boolean useCustom=false;
	String loginFile="";
	String owner="admin";
	boolean selfReg=false;
	kllist members=new kllist();

	public void kill()
	{
		super.kill();
		loginFile=null;
		owner=null;
		members.kill();
	}

	/**
	 * Returns the first entry matching both key and kind, or null when the list runs out.
	 */
	AclEntry findEntry(String key, boolean isAcl)
	{
		AclEntry entry=(AclEntry)members.first();
		boolean foundIt=false;

		while ((!foundIt) && (entry!=null))
			if ((entry.key.equals(key)) && (entry.isAcl==isAcl))
				foundIt=true;
			else
				entry=(AclEntry)entry.next();

		return entry;
	}

	public boolean getUseCustom() { return useCustom; }

	/**
	 * The key serves as the ACL's ID.
	 */
	public String getID() { return key; }
	public void setUseCustom(boolean v) { useCustom=v; }
	/**
	 * Starts with a null key.
	 */
	public Acl() { super(null); }

	/**
	 * Reads name/value pairs until readname returns null. Unknown names still have their value
	 * read, so the stream stays aligned. If "uc" comes after "loginpage", it overrides the flag
	 * the older key set.
	 */
	void read(vqis in)
	{
		try
		{
			String keyword, subword;
			keyword=in.readname();
			while (keyword!=null)
			{
				if (keyword.equals("description"))
					description=in.readvalue();
				else if (keyword.equals("uc"))
					useCustom=in.readbool();
				else if (keyword.equals("lf"))
					loginFile=in.readvalue();
				else if (keyword.equals("loginpage"))
				{
					// older key: a non-empty login page turns the custom page on
					loginFile=in.readvalue();
					// Trimming means a whitespace-only page does not turn custom on.
					if (!loginFile.trim().equals(""))
						useCustom=true;
				}
				else if (keyword.equals("owner"))
					owner=in.readvalue();
				else if (keyword.equals("open"))
					selfReg=in.readbool();
				else if (keyword.equals("members"))
				{
					// The members block has its own name loop. Anything other than "acl" or "user"
					// has its value read and is dropped.
					subword=in.readname();
					while (subword!=null)
					{
						if (subword.equals("acl"))
							members.add(new AclEntry(in.readvalue(), true),
								members.last());
						else if (subword.equals("user"))
							members.add(new AclEntry(in.readvalue(), false),
								members.last());
						else
							in.readvalue();
						subword=in.readname();
					}
				}
			else
				in.readvalue();
			keyword=in.readname();
			}
		} catch (Throwable e){ throw sneakyThrow(e); }
	}

	void writeSettings(String frServer, String frAlias, String frDir,
		vqos out)
	{
		try
		{
			Admin.writePageStart(HttpServer.escapeHtml(description)+" ("+key+"): Settings", out);

			out.writeln("<form method=post action=/admin>");
			out.writeln("<input name="+html.rquote("page")+" type="
				+html.rquote("HIDDEN")+" value=acls>");
			out.writeln("<input name="+html.rquote("action")+" type="
				+html.rquote("HIDDEN")+" value=editdetails>");
			out.writeln("<input name="+html.rquote("acl")+" type="
				+html.rquote("HIDDEN")+" value="+html.rquote(key)+">");

			if (frServer!=null)
				out.writeln("<input name=frserver type=hidden value="+html.rquote(frServer)+">");
			if (frAlias!=null)
				out.writeln("<input name=fralias type=hidden value="+html.rquote(frAlias)+">");
			if (frDir!=null)
				out.writeln("<input name=frdir type=hidden value="+html.rquote(frDir)+">");

			out.writeln("<center><table border=2>");

			// render the settings form
			out.writeln("<tr><td align=right>Name</td>");
			out.writeln("<td><input name="+html.rquote("desc")
				+" type="+html.rquote("TEXT")+" size="+html.rquote("40")
				+" align=left value="+html.rquote(description)+"></td></tr>");
			out.writeln("<tr><td align=right>Use custom login page</td>");
			out.write("<td><input name="+html.rquote("usecustom")
				+" type="+html.rquote("CHECKBOX"));
			if (useCustom) out.writeln(" checked>"); else out.writeln("></td></tr>");

			out.writeln("<tr><td align=right>Login page</td>");
			out.writeln("<td><input name=loginfile type=TEXT size=40 align=left value="
				+html.rquote(loginFile)+"></td></tr>");

			out.writeln("<tr><td align=right>Allow self-registration</td>");
			out.write("<td><input name="+html.rquote("open")+" type="+html.rquote("CHECKBOX"));
			if (selfReg) out.writeln(" checked>"); else out.writeln("></td></tr>");

			out.writeln("<tr><td align=right>Show members</td>");
			out.write("<td><input name="+html.rquote("gotomembers")+" type="+html.rquote("CHECKBOX")+"></td?</tr>");
			out.writeln("<tr><td align=right>Delete</td>");
			out.write("<td><input name="+html.rquote("del")+" type="+html.rquote("CHECKBOX")+"></td?</tr>");

			out.writeln("</table>");

			// and the rest of the shebang
			out.writeln("<table border=2><tr>");
			out.writeln("<td><input name=button type=RESET value=Reset align=middle></td>");
			out.writeln("<td><input name=button type=SUBMIT value=Save align=middle></td>");
			out.writeln("</tr></table></center></form>");

			Admin.writeSidebarStart(out);

			// pop in the help link
			Admin.writeHelpLink(helpLink, out);

			Admin.writePageEnd(out);
		} catch (Throwable e){ throw sneakyThrow(e); }
	}

	/* Read the ACL configuration from a vqis

			name			value
			confdeltitle		Title for delete-ACL confirmation screen
			confdelmsg1		First part of confirm-delete message, should finish in <i>
			confdelmsg2		Second part of that message, should finish in </i>
			helplink		URL for details of using the ACL settings form
			membershelplink		URL for details of using the ACL members form
	*/
	static void rc(vqis in)
	{
		try
		{
			String name=in.readname();

			while (name!=null)
			{
				if (name.equals("confdeltitle"))
					confirmDeleteTitle=in.readvalue();
				else if (name.equals("confdelmsg1"))
					confirmDeleteMsg1=in.readvalue();
				else if (name.equals("confdelmsg2"))
					confirmDeleteMsg2=in.readvalue();
				else if (name.equals("helplink"))
					helpLink=in.readvalue();
				else if (name.equals("membershelplink"))
					membersHelpLink=in.readvalue();
				else
					in.readvalue();

				name=in.readname();
			}
		} catch (Throwable e){ throw sneakyThrow(e); }
	}

	/* Test whether a given user is a direct member of the ACL, is a member of a member-ACL, etc.

		name			the username or acl-key to search for
		checkAcl		whether we're searching for user or acl
		checkInnerAcls		whether to search within member-ACLs for the user/acl
		thisAclKey		the keys, one a line, of the ACL the search started from and of the
					member-ACLs it went through, which are not searched again
	*/
	boolean checkMember(String name, boolean checkAcl, boolean checkInnerAcls, String thisAclKey)
	{
		AclEntry member=(AclEntry)members.first();
		boolean foundIt=false;
		Acl memberAcl;

		while ((!foundIt) && (member!=null))
		{
			if (member.isAcl)
			{
				// An ACL entry matches only in an ACL search, and a user entry only in a user
				// search. A user and an ACL that share a key never match each other.
				if ((checkAcl) && (member.key.equals(name)))
					foundIt=true;
				else if ((checkInnerAcls) && (("\n"+thisAclKey+"\n").indexOf("\n"+member.key+"\n")==-1))
				{
					// A member ACL whose key is not in console.acls is skipped rather than failing
					// the search.
					memberAcl=(Acl)console.acls.get(member.key);
					if (memberAcl!=null)
						foundIt=memberAcl.checkMember(name, checkAcl, true, thisAclKey+"\n"+member.key);
				}
			}
			else if ((!checkAcl) && (member.key.equals(name)))
				foundIt=true;
			member=(AclEntry)member.next();
		}
		return foundIt;
	}

	/* Test whether the user passed as the first parameter is a direct
	   or embedded member of this ACL.
	*/
	public boolean isMember(User user, boolean checkInnerAcls)
	{
		return checkMember(user.key, false, checkInnerAcls, key);
	}

	/* Test whether the ACL passed as the first parameter is a direct
	   or embedded member of this ACL.
	*/
	public boolean isMember(Acl acl, boolean checkInnerAcls)
	{
		return checkMember(acl.key, true, checkInnerAcls, key);
	}

	private static String confirmDeleteTitle="Confirm delete Access Control List";
	private static String confirmDeleteMsg1="<p>Press the delete button below if you want to delete the access control list <i>";
	private static String confirmDeleteMsg2="</i>.";
	private static String helpLink="/vq/server/docs/other/security.html#aclform";
        private static String membersHelpLink="/vq/server/docs/other/security.html#aclmembers";

	/* Write the ACL configuration block to the vqos
	*/
	static void sc(vqos out)
	{
		try
		{
			out.openblock("acl");

			out.writefield("confdeltitle",	confirmDeleteTitle);
			out.writefield("confdelmsg1",	confirmDeleteMsg1);
			out.writefield("confdelmsg2",	confirmDeleteMsg2);
			out.writefield("helplink",	helpLink);
			out.writefield("membershelplink",
							membersHelpLink);

			out.closeblock();
		} catch (Throwable e){ throw sneakyThrow(e); }
	}

	/* Handle the form used to edit an ACL's basic settings

		request		the HTTP request
		out		the output vqos
	*/
	void handleSettingsForm(HttpServletRequest request, vqos out)
	{
		String frDesc, frLoginFile, frServer, frAlias, frDir;

		frDesc=request.getParameter("desc");
		frLoginFile=request.getParameter("loginfile");
		frServer=request.getParameter("frserver");
		frAlias=request.getParameter("fralias");
		frDir=request.getParameter("frdir");

		// Both fields must be present. Otherwise nothing is changed and only a message page is
		// written.
		if ((frDesc!=null) && (frLoginFile!=null))
		{
			// handle the form

			if (!frDesc.equals(description))
			{
				description=frDesc;
				console.configChanged=true;
				// The placeholder "newacl" ACL is not yet in console.acls, so only an existing ACL
				// is removed and added again after a description change.
				if (!key.equals("newacl"))
				{
					console.acls.remove(this);
					console.acls.add(this);
				}
			}
			// Browsers send no parameter for an unticked checkbox, so null means unticked.
			// configChanged is set only when the value actually flips.
			if (request.getParameter("usecustom")==null)
			{
				if (useCustom)
				{
					useCustom=false;
					console.configChanged=true;
				}
			}
			else if (!useCustom)
			{
				useCustom=true;
				console.configChanged=true;
			}

			// make sure a non-empty login file is always an absolute path
			if ((!frLoginFile.trim().equals("")) && (!frLoginFile.startsWith("/")))
				frLoginFile="/"+frLoginFile;

			if (!frLoginFile.equals(loginFile))
			{
				loginFile=frLoginFile;
				// This runs after the usecustom handling, so a login file cleared in the same
				// submit turns custom off even if the box was ticked.
				if (frLoginFile.trim().equals(""))
					useCustom=false;
				console.configChanged=true;
			}

			if (request.getParameter("open")==null)
			{
				if (selfReg)
				{
					selfReg=false;
					console.configChanged=true;
				}
			}
			else if (!selfReg)
			{
				selfReg=true;
				console.configChanged=true;
			}

			// The placeholder key is dropped before the new ACL first joins console.acls.
			if (key.equals("newacl"))
			{
				key=null;
				console.acls.add(this);
			}
			// Showing members takes priority over delete, and delete over returning to the alias
			// the form came from.
			if (request.getParameter("gotomembers")!=null)
				writeMembers(frServer, frAlias, frDir, out);
			else if (request.getParameter("del")!=null)
				writeDeleteConfirm(true, out);
			else if (frServer!=null)
			{
				// do we want to jump to an alias?
				Alias gotoAl=null;
				HttpServer gotoSrv=null;

				gotoSrv=(HttpServer)console.servers.get(frServer);
				if ((gotoSrv!=null) && (frAlias!=null))
					gotoAl=(Alias)gotoSrv.aliases.get(frAlias);
				// If the server or alias from the form no longer exists, the ACL list is shown
				// instead.
				if (gotoAl!=null)
					gotoAl.editForm(false, frDir, out);
				else
					console.acls.writeList(out);
			}
			else
				console.acls.writeList(out);
		}
		else
			Admin.writeMessagePage("", out);
	}

	/* Write out a list of members for this ACL

		out 	the vqos
		frServer, frAlias and frDir for the gotoServer link
		(along with this ACL's key they'll allow a return to this list).
	*/
	void writeMembers(String frServer, String frAlias, String frDir, vqos out)
	{
		User write;
		Acl writeAcl;

		try
		{
			Admin.writePageStart(HttpServer.escapeHtml(description)+" ("+key+"): Members", out);

			out.writeln("<center><table border=0>");
			out.writeln("<tr><td align=center><b>Members</b></td><td></td><td align=center><b>Non-Members</b></td></tr>");
			out.writeln("<tr><td>");

			out.writeln("<form method=post action="+html.rquote("/admin")+">");

			out.writeln("<form method=post action="+html.rquote("/admin")+">");
			out.writeln("<input name=page type=HIDDEN value=acls>");
			out.writeln("<input name=action type=HIDDEN value=editmembers>");
			out.writeln("<input name=acl type=HIDDEN value="+html.rquote(key)+">");

			if (frServer!=null)
				out.writeln("<input name=frserver type=hidden value="+html.rquote(frServer)+">");
			if (frAlias!=null)
				out.writeln("<input name=fralias type=hidden value="+html.rquote(frAlias)+">");
			if (frDir!=null)
				out.writeln("<input name=frdir type=hidden value="+html.rquote(frDir)+">");

			out.writeln("<select name=members size=10 MULTIPLE>");

			// List the members with "u" or "a" chars at the start of the "key" value
			// so afterwards we know what type of value we're dealing with
			write=(User)console.users.first();
			while (write!=null)
			{
				if (findEntry(write.key, false)!=null)
					out.writeln("<option value=u"+write.key+">"+HttpServer.escapeHtml(write.id)+": "+HttpServer.escapeHtml(write.name));
				write=(User)write.next();
			}
			writeAcl=(Acl)console.acls.first();
			while (writeAcl!=null)
			{
				if (findEntry(writeAcl.key, true)!=null)
					out.writeln("<option value=a"+writeAcl.key+">"+HttpServer.escapeHtml(writeAcl.description));
				writeAcl=(Acl)writeAcl.next();
			}

			out.writeln("</select></td>");

			out.writeln("<td align=center>");
			out.writeln("<input name=button type=SUBMIT value="+html.rquote("Remove>>")+"><br>");
			out.writeln("<input name=button type=SUBMIT value="+html.rquote("<<Add")+">");
			out.writeln("</td>");

			out.writeln("<td><select name="+html.rquote("nonmembers")+" size="+html.rquote("10")+" MULTIPLE>");

			write=(User)console.users.first();
			while (write!=null)
			{
				if (members.get(write.key)==null)
					out.writeln("<option value=u"+write.key+">"+HttpServer.escapeHtml(write.id)+": "+HttpServer.escapeHtml(write.name));
				write=(User)write.next();
			}
			writeAcl=(Acl)console.acls.first();
			while (writeAcl!=null)
			{
				// An ACL is never offered as its own non-member, so it cannot be added to itself
				// directly.
				if ((members.get(writeAcl.key)==null) && (writeAcl!=this))
					out.writeln("<option value=a"+writeAcl.key+">"+HttpServer.escapeHtml(writeAcl.description));
				writeAcl=(Acl)writeAcl.next();
			}

			out.writeln("</select></td></tr>");

			out.writeln("<tr><td align=center>");
			out.writeln("<input name=button type=SUBMIT value="+html.rquote("Show member")+">");
			out.writeln("</td><td align=center>");
			out.writeln("<input name=button type=SUBMIT value="+html.rquote("Show ACL settings")+">");
			out.writeln("</td><td align=center>");
			out.writeln("<input name=button type=SUBMIT value="+html.rquote("Show non-member")+">");

			out.writeln("</td></tr></table></center>");

			Admin.writeSidebarStart(out);

			// pop in the help link
			Admin.writeHelpLink(membersHelpLink, out);

			out.writeln("<br>");
			Admin.writeServersLink(out);

			Admin.writeUsersLink(out);

			Admin.writeAclsLink(out);
			Admin.writeFileTypesLink(out);
			Admin.writeSessionsLink(out);
			Admin.writeSystemSettingsLink(out);
			Admin.writeLibrariesLink(out);
			Admin.writeOtherLink(out);

			out.writeln("<br>");
			Admin.writeHomeLink(out);

			Admin.writePageEnd(out);
		} catch (Throwable e){ throw sneakyThrow(e); }
	}

	/**
	 * Uses the keys read() accepts. The login page is always written as "lf", never as
	 * "loginpage".
	 */
	public void save(vqos out) throws IOException
	{
		out.writeln();
		out.openblock(key);

		out.writefield("description", description);
		out.writebool("uc", useCustom);
		out.writefield("lf", loginFile);
		out.writefield("owner", owner);
		out.writebool("open", selfReg);
		out.openblock("members");

		AclEntry entry=(AclEntry)members.first();
		while (entry!=null)
		{
			entry.save(out);
			entry=(AclEntry)entry.next();
		}

		out.closeblock();

		out.closeblock();
	}

	public String getName() { return description; }
	public void setName(String desc) { description=desc; }

	/* Handle the form used to edit an ACL's member settings

		request		the HTTP request
		out		the output vqos
	*/
	void handleMembersForm(HttpServletRequest request, vqos out)
	{
		String[] sels;
		String frServer=null, frAlias=null, frDir=null;
		String endpoint, button;
		int i;
		User add;
		Acl addAcl;
		AclEntry findEntry;

		frServer=request.getParameter("frserver");
		frAlias=request.getParameter("fralias");
		frDir=request.getParameter("frdir");

		button=request.getParameter("button");
		// With no button, only a message page is written.
		if (button==null)
			Admin.writeMessagePage("", out);
		else if (button.equals("Show member"))
		{
			// show the first selected member
			endpoint=request.getParameter("members");
			if (endpoint!=null)
			{
				if (endpoint.startsWith("u"))
				{
					// user...
					add=(User)console.users.get(endpoint.substring(1, endpoint.length()));
					if (add!=null)
					{
						add.showUserForm(out);
						return;
					}
				}
				else
				{
					// ...or acl ?
					addAcl=(Acl)console.acls.get(endpoint.substring(1, endpoint.length()));
					if (addAcl!=null)
					{
						addAcl.writeSettings(null, null, null, out);
						return;
					}
				}
			}
		}
		else if (button.equals("Remove>>"))
		{
			// remove user(s) from member list
			sels=request.getParameterValues("members");
			if (sels!=null)
			for (i=0; i<sels.length; i++)
			{
				// Any selection not prefixed "u" is treated as an ACL key.
				if (sels[i].startsWith("u"))
					findEntry=findEntry(sels[i].substring(1, sels[i].length()), false);
				else
					findEntry=findEntry(sels[i].substring(1, sels[i].length()), true);
				if (findEntry!=null)
				{
					members.remove(findEntry);
					console.configChanged=true;
				}
			}
			writeMembers(frServer, frAlias, frDir, out);
			return;
		}
		else if (button.equals("<<Add"))
		{
			// add user to member list
			sels=request.getParameterValues("nonmembers");
			if (sels!=null)
			for (i=0; i<sels.length; i++)
				if (members.get(sels[i])==null)
				{
					// Only "u" and "a" prefixes are accepted; other selections are ignored.
					if (sels[i].startsWith("u"))
					{
						add=(User)console.users.get(sels[i].substring(1, sels[i].length()));
						if (add!=null)
						{
							members.add(new AclEntry(add));
							console.configChanged=true;
						}
					}
					else if (sels[i].startsWith("a"))
					{
						addAcl=(Acl)console.acls.get(sels[i].substring(1, sels[i].length()));
						if (addAcl!=null)
						{
							members.add(new AclEntry(addAcl));
							console.configChanged=true;
						}
					}
				}
			writeMembers(frServer, frAlias, frDir, out);
			return;
		}
		else if (button.equals("Show non-member"))
		{
			// same as show member above
			endpoint=request.getParameter("nonmembers");
			if (endpoint!=null)
			{
				if (endpoint.startsWith("u"))
				{
					add=(User)console.users.get(endpoint.substring(1, endpoint.length()));
					if (add!=null)
					{
						add.showUserForm(out);
						return;
					}
				}
				else
				{
					addAcl=(Acl)console.acls.get(endpoint.substring(1, endpoint.length()));
					if (addAcl!=null)
					{
						addAcl.writeSettings(null, null, null, out);
						return;
					}
				}
			}
		}
		else if (button.equals("Show ACL settings"))
			writeSettings(frServer, frAlias, frDir, out);
		else
			Admin.writeMessagePage("", out);
	}


	/* Write the "confirm delete ACL" screen back to the client.

		withDetail 	whether the ACL is being deleted from a settings screen
						with frDetail
		out		the vqos
	*/
	void writeDeleteConfirm(boolean withDetail, vqos out)
	{
		try
		{
			Admin.writePageStart(confirmDeleteTitle, out);

			out.writeln(confirmDeleteMsg1+HttpServer.escapeHtml(description)+confirmDeleteMsg2);

			out.writeln("<form method=post action=/admin>");
			out.writeln("<input name=action type=HIDDEN value=confdelacl>");
			out.writeln("<input name=acl type=HIDDEN value="+key+">");
			if (withDetail) out.writeln("<input name=frdetail type=HIDDEN value=>");

			out.writeln("<center><table border=2><tr>");
			out.writeln("<td><input name=button type=SUBMIT value=Cancel></td>");
			out.writeln("<td><input name=button type=SUBMIT value=Delete></td>");
			out.writeln("</table></center></form>");

			Admin.writeSidebarStart(out);
			Admin.writePageEnd(out);
		} catch (Throwable e){ throw sneakyThrow(e); }
	}

	public boolean getSelfReg() { return selfReg; }

	/* Set the flag denoting that this acl is open to self-registration;
	   this is only applied while the license has not expired.
         */
	public void setSelfReg(boolean useOpen)
	{ if (console.license.ad>
		(java.lang.System.currentTimeMillis()))
		selfReg=useOpen; }

	/* <b>Acl.getMembers</b> returns the <b>vq.utils.kllist</b> which
	   contains the "members" (which are <b>AclEntry</b> objects
	   so they can be acls or users). You can write <b>AclEntry</b>s 
	   from the list to a <b>vqos</b> without worrying about whether the 
	   member is a user or an acl.
	*/
	public kllist getMembers() { return members; }

	/**
	 * Passes the same five strings as sc(), in the same order.
	 */
	static void vc(count cs)
	{
		cs.update(confirmDeleteTitle);
		cs.update(confirmDeleteMsg1);
		cs.update(confirmDeleteMsg2);
		cs.update(helpLink);
		cs.update(membersHelpLink);
        }

	// passes checked exceptions such as IOException on unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable is rethrown unchanged.
		// The declared return type lets callers write "throw sneakyThrow(e)".
		throw (T)thrown;
	}
}
