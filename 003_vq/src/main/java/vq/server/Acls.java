/*
 * Holds the server's access control lists as a linked list of Acl entries kept sorted by
 * description, and serves the admin pages that list, edit and delete them. Entries are loaded by
 * read, written by save, and inserted through add, which keeps the sort order and marks the
 * configuration as changed. Incoming admin requests go to handle, which finds or creates the Acl
 * and passes the action on to it or to confirmDelete. The static icons, texts and help link used
 * on these pages are loaded by rc, written back by sc and fed to a count by vc.
 */
package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

public class Acls extends kllist {
	// attributes
	private static String editIcon="/vq/server/icons/edit.gif";
	private static String editAlt="Edit";
	private static String membersIcon="/vq/server/icons/people.gif";
	private static String membersAlt="Members";
	private static String deleteIcon="/vq/server/icons/cut.gif";
	private static String deleteAlt="Delete";
	private static String newIcon="/vq/server/icons/new.gif";

	// messages
	private static String notFoundMsg="The access control "+
		"list you selected cannot be found.";
	private static String cantDelMsg="You can't delete the system "+
		"administrator ACL! Use the <b>BACK</b> button on your browser"+
		" to continue.";

	// misc
	private static String helpLink="/vq/server/docs/other/security.html#aclslist";
	
	/**
	 * Reads name and record pairs until readname returns null; a name already present reuses its
	 * Acl instead of creating a duplicate.
	 */
	public void read(vqis in) throws IOException {
		Acl acl;
		String key=in.readname();
		while (key!=null) {
			acl=(Acl)get(key);
			if(acl==null){
				acl=new Acl();
				acl.key=key;
				acl.read(in);
				add(acl);
			} else {
				// The entry is removed and added again after reading, so that a changed
				// description moves it to its sorted position.
				remove(acl);
				acl.read(in);
				add(acl);
			}
			key=in.readname();
		}
	}

	/**
	 * Inserts just before the first entry whose description does not compare greater, so equal
	 * descriptions put the newest first; e.g. with "A" and "C" present, adding "B" stops at "C"
	 * and inserts after "A", and with no larger entry it goes after the last one.
	 */
	public synchronized void add(Acl acl) {
		Acl lt,x;
		if(acl.key==null){
			assignKey(acl);
		}
		for(lt=(Acl)first();lt!=null && 
			console.comparator.compare(acl.description,lt.description)>0;
			lt=(Acl)lt.next());
		x=null;
		if(lt==null){
			x=(Acl)last();
		} else {
			x=(Acl)lt.prev();
		}
		super.add(acl,x);
		console.configChanged=true;
	}
	
	void writeList(vqos out){
		Acl acl;
		try {
			Admin.writePageStart("Access control lists",out);
			out.writeln("<center><table border=2>");
			out.writeln("<tr>");
			out.writeln("<td><b>ID</b></td>");
			out.writeln("<td><b>Name</b></td>");
			out.writeln("<td><b>Edit</b></td>");
			out.writeln("<td><b>Members</b></td>");
			out.writeln("<td><b>Delete</b></td>");
			out.writeln("</tr>");
			acl=(Acl)first();
			while(acl!=null){
				out.writeln("<tr>");
				out.writeln("<td>"+acl.key+"</td>");
				// The description is HTML-escaped before output; the key is written as it stands.
				out.writeln("<td>"+escapeText(acl.description)+"</td>");
				// edit
				out.writeln("<td align=center>"+
					html.rlink(html.rimage(editIcon,20,20,0,editAlt),
					"admin"+
					"?action=showdetails"+
					"&acl="+acl.key+
					"&serial="+console.serial())+"</td>");
				// members
				out.writeln("<td align=center>"+
					html.rlink(html.rimage(membersIcon,20,20,0,membersAlt),
					"admin"+
					"?action=showmembers"+
					"&acl="+acl.key+
					"&serial="+console.serial())+"</td>");
				// delete
				if(!acl.key.equals("admin")){
					out.writeln("<td align=center>"+
						html.rlink(html.rimage(deleteIcon,20,20,0,deleteAlt),
						"admin"+
						"?action=reqdelacl"+
						"&acl="+acl.key+
						"&serial="+console.serial())+"</td>");
				} else {
					out.writeln("<td></td>");
				}
				out.writeln("</tr>");
				acl=(Acl)acl.next();
			}
			out.writeln("</table></center>");
			// buttons panel
			Admin.writeSidebarStart(out);
			Admin.writeHelpLink(helpLink,out);
			Admin.writeIconLink(newIcon,20,20,"New ACL",
				"/admin"+
				"?action=showdetails"+
				"&acl=newacl"+
				"&serial="+console.serial(),out);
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
		} catch (Throwable t) {
			// Passes any failure, checked or not, on unchanged, since this method declares none.
			throw rethrow(t);
		}
	} // Acls.writeList
	
	/**
	 * Reads name and value settings until readname returns null, replacing the matching static
	 * field.
	 */
	static void rc(vqis in){
		String name;
		try {
			name=in.readname();
			while (name!=null) {
				if(name.equals("editicon")){
					editIcon=in.readvalue();
				} else if(name.equals("editalt")){
					editAlt=in.readvalue();
				} else if(name.equals("membersicon")){
					membersIcon=in.readvalue();
				} else if(name.equals("membersalt")){
					membersAlt=in.readvalue();
				} else if(name.equals("deleteicon")){
					deleteIcon=in.readvalue();
				} else if(name.equals("deletealt")){
					deleteAlt=in.readvalue();
				} else if(name.equals("newicon")){
					newIcon=in.readvalue();
				} else if(name.equals("notfoundmsg")){
					notFoundMsg=in.readvalue();
				} else if(name.equals("cantdelmsg")){
					cantDelMsg=in.readvalue();
				} else if(name.equals("helplink")){
					helpLink=in.readvalue();
				} else {
					// An unknown name still has its value read, so the next readname starts at the
					// following setting.
					in.readvalue();
				}
				name=in.readname();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	} // Acls.rc
	
	/**
	 * A missing Acl or button writes an empty message page; a button other than Delete or Cancel
	 * writes nothing at all.
	 */
	void confirmDelete(Acl acl,HttpServletRequest req,vqos out){
		String button;
		// try to get parms
		button=req.getParameter("button");
		if(acl==null || button==null){
			Admin.writeMessagePage("",out);
			return;
		}
		// process the response
		if(button.equals("Delete")){
			if(!acl.key.equals("admin")){
				remove(acl);
				console.configChanged=true;
				Alias alias;
				// Every alias on every server whose read or write list is the one being deleted is
				// pointed at the "admin" list, by both object and key, so no alias keeps the
				// removed entry.
				for(HttpServer hs=(HttpServer)console.servers.first();
					hs!=null;hs=(HttpServer)hs.next()){
					alias=(Alias)hs.aliases.first();
					while(alias!=null){
						if(alias.readAcl==acl){
							alias.readAcl=(Acl)get("admin");
							alias.aclRead="admin";
						}
						if(alias.writeAcl==acl){
							alias.writeAcl=(Acl)get("admin");
							alias.aclWrite="admin";
						}
						alias=(Alias)alias.next();
					}
				}
				// Called only after the entry is unlinked and no alias refers to it.
				acl.kill();
				writeList(out);
			} else {
				Admin.writeMessagePage(cantDelMsg,out);
			}
		} else if(button.equals("Cancel")){
			// A frdetail parameter returns the user to the detail page the delete was started
			// from; otherwise the list is shown.
			if(req.getParameter("frdetail")!=null){
				acl.writeSettings(null,null,null,out);
			} else {
				writeList(out);
			}
		}
	} // Acls.confirmDelete
	
	/**
	 * Writes the same ten settings that rc reads, under an "acls" block.
	 */
	static void sc(vqos out){
		try {
			out.openblock("acls");
			out.writefield("editicon",editIcon);
			out.writefield("editalt",editAlt);
			out.writefield("membersicon",membersIcon);
			out.writefield("membersalt",membersAlt);
			out.writefield("deleteicon",deleteIcon);
			out.writefield("deletealt",deleteAlt);
			out.writefield("newicon",newIcon);
			out.writefield("notfoundmsg",notFoundMsg);
			out.writefield("cantdelmsg",cantDelMsg);
			out.writefield("helplink",helpLink);
			out.closeblock();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	} // Acls.sc
	
	void handle(HttpServletRequest req,vqos out){
		String action,key;
		Acl acl = null ;
		action=req.getParameter("action");
		key=req.getParameter("acl");
		// "newacl" gets a fresh Acl that is not added to the list here; what happens to it is left
		// to the Acl's own form handlers.
		if(key.equals("newacl")){
			acl=new Acl();
			acl.key="newacl";
			acl.description="New Access Control List";
		} else {
			acl=(Acl)get(key);
		}
		if(acl==null){
			Admin.writeMessagePage(notFoundMsg,out);
			return;
		}
		if(action.equals("showdetails")){
			acl.writeSettings(null,null,null,out);
		} else if(action.equals("editdetails")){
			acl.handleSettingsForm(req,out);
		} else if(action.equals("showmembers")){
			acl.writeMembers(null,null,null,out);
		} else if(action.equals("editmembers")){
			acl.handleMembersForm(req,out);
		} else if(action.equals("reqdelacl")){
			acl.writeDeleteConfirm(false,out);
		} else if(action.equals("confdelacl")){
			this.confirmDelete(acl,req,out);
		} else {
			// The unknown action is escaped because it comes straight from the request.
			Admin.writeMessagePage("Unknown action at ACLs.hadmin: "+escapeText(action),out);
		}
	} // Acls.handle
	
	/**
	 * Wraps the entries that kllist saves in an "acls" block.
	 */
	public void save(vqos out) throws IOException {
		out.openblock("acls");
		super.save(out);
		out.closeblock();
	}

	/**
	 * Despite its parameter name, it compares descriptions in list order and returns the first
	 * match, or null when none matches.
	 */
	public Acl getByName(String key){
		Acl lt=(Acl)first();
		while(lt!=null && !lt.description.equals(key)){
			lt=(Acl)lt.next();
		}		
		return lt;
	}
	
	/**
	 * Builds "acl" plus the next console serial, drawing again while that key is taken, so the key
	 * is unique in this list.
	 */
	void assignKey(Acl acl){
		String key;
		key="acl"+console.serial();
		while(get(key)!=null){
			key="acl"+console.serial();
		}
		acl.key=key;
	}
	
	/**
	 * Passes the ten settings to the count in the same order sc writes them.
	 */
	static void vc(count c){
		c.update(editIcon);
		c.update(editAlt);
		c.update(membersIcon);
		c.update(membersAlt);
		c.update(deleteIcon);
		c.update(deleteAlt);
		c.update(newIcon);
		c.update(notFoundMsg);
		c.update(cantDelMsg);
		c.update(helpLink);
	} // Acls.vc

	// encodes plain text for inclusion in an HTML page
	private static String escapeText(String s){
		// Escaping only grows the text, so the input length is a lower bound for the buffer.
		StringBuilder sb=new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			// Five characters are replaced, e.g. "a<b&c" becomes "a&lt;b&amp;c"; all others are
			// copied.
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}

} // class Acls
