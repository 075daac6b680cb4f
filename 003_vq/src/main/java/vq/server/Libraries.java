/*
 * Keeps the server's list of Java library entries, each a Library keyed by its location, and
 * serves the admin pages that list, edit and delete them. read loads entries from the
 * configuration stream and merges each into any entry already held under the same name. save
 * writes them back inside one "libraries" block. Admin requests reach hadmin, which picks the
 * entry from the lib parameter and passes edit and delete-request work to that Library, while
 * confirmed deletes and the list page are handled here. The static rc and sc pair loads and saves
 * the page's icons, labels and messages, which every instance shares.
 */
package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

public class Libraries extends kllist {
	
	// Formatting information
	
	private static String newIcon = "/vq/server/icons/new.gif";
	private static String editIcon = "/vq/server/icons/edit.gif";
	private static String deleteIcon = "/vq/server/icons/cut.gif";
	private static String editAlt = "Edit library";
	private static String deleteAlt = "Delete library";
	private static String helpLink = "/vq/server/docs/other/servlets.html#libspage";
	/**
	 * The requested name is HTML-escaped and placed between the two halves, so a missing "x.jar"
	 * reads as notFoundMsg1 + "x.jar" + notFoundMsg2.
	 */
	private static String notFoundMsg1 = "The library you selected (";
	private static String notFoundMsg2 = ") cannot be found. It may already have been deleted or edited. Use the <b>Back</b> button on your browser and try again.";
	
	Libraries() {
		super();
	}
	
	public void read(vqis in) throws IOException {

		String name = in.readname();
		Library lib;

		// Each pass consumes one entry name, then that entry's fields through Library.read; a null
		// name ends the section.
		while(name != null) {
			lib = (Library) get(name);

			if (lib == null) {

				// If we couldn't find the library, create a new one.

				lib = new Library();
				lib.key = name;
				lib.read(in);
				add(lib);
			}
			else {

				// If we found the library, take it out of the list, read the
				// new values and add it back in.

				remove(lib);
				// The entry is taken out before it is re-read and goes back in through add below,
				// which recomputes its archive flag from the key.
				lib.read(in);
				add(lib);
			}

			// Read the next name.

			name = in.readname();
		}
	}
	
	/**
	 * Every insertion passes through here, so an entry's archive flag matches its key when it
	 * joins the list; synchronized holds this list's monitor during the add.
	 */
	public synchronized void add(Library kl) {
	
		super.add(kl);
		
		// Update the archive flag.
		
		kl.setArchiveFlag();
	
	}

	void writeList(vqos out) {

		try {
			Admin.writePageStart("Java libraries", out);
			out.writeln("<center><table border=2>");
			out.writeln("<tr>");
			out.writeln("<td><b>Location</b></td>");
			out.writeln("<td><b>Description</b></td>");
			out.writeln("<td align=center><b>Edit</b></td>");
			out.writeln("<td align=center><b>Delete</b></td>");
			out.writeln("</tr><tr>");

			// Now just write out all the items in the list of libraries.

			Library kl = (Library) first();
			// Walks the list from first() through next() until null, writing one row per entry
			// with the key and description HTML-escaped.
			while (kl != null) {
				out.writeln("<tr>");
				out.writeln("<td valign=top>" + escapeHtml(kl.key) + "</td>");
				out.writeln("<td valign=top>" + escapeHtml(kl.description) + "</td>");
				out.writeln(
					"<td align=center>" + html.rlink(html.rimage(editIcon, 20, 20, 0, editAlt),
					"admin?action=edit&lib=" + kl.key) + "</td>");
				out.writeln(
					"<td align=center>" + html.rlink(html.rimage(deleteIcon, 20, 20, 0, deleteAlt),
					"admin?action=reqdel&lib=" + kl.key) + "</td>");
				out.writeln("<tr>");
				kl = (Library) kl.next();
			}

			// Finish the table.

			out.writeln("<tr></tr>");
			out.writeln("</table></center>");

			// Finish the page off.

			Admin.writeSidebarStart(out);
			Admin.writeHelpLink(helpLink, out);
			Admin.writeIconLink(newIcon, 20, 20, "New library", "/admin?lib=New_library&action=edit", out);
			out.writeln("<br>");
			Admin.writeServersLink(out);
			Admin.writeUsersLink(out);
			Admin.writeAclsLink(out);
			Admin.writeFileTypesLink(out);
			Admin.writeSystemSettingsLink(out);
			Admin.writeOtherLink(out);
			out.writeln("<br>");
			Admin.writeHomeLink(out);
			Admin.writePageEnd(out);
		} catch (Throwable thrown) {
			// Any failure, including an IOException from the stream, is rethrown unchanged, so the
			// method needs no throws clause.
			throw sneakyThrow(thrown);
		}
	}

	void delete(HttpServletRequest request, vqos out, Library kl) {

		// The entry is unlinked before kill() clears its fields; console.configChanged is then set
		// and the list page is drawn again without the entry.
		remove(kl);
		kl.kill();
		console.configChanged = true;
		writeList(out);
	}

	
	///// Configuration file management. ///////////////////////////////////

	static void rc(vqis in) {

		// Read values from the configuration file.
		
		try {
			String name = in.readname();
			// A name this class doesn't know still has its value read, which keeps the stream
			// positioned at the next name.
			while(name != null) {
				if (name.equals("newicon")) {
					newIcon = in.readvalue();
				}
				else if (name.equals("editicon")) {
					editIcon = in.readvalue();
				}
				else if (name.equals("deleteicon")) {
					deleteIcon = in.readvalue();
				}
				else if (name.equals("editalt")) {
					editAlt = in.readvalue();
				}
				else if (name.equals("deletealt")) {
					deleteAlt = in.readvalue();
				}
				else if (name.equals("helplink")) {
					helpLink = in.readvalue();
				}
				else if (name.equals("notfoundmsg1")) {
					notFoundMsg1 = in.readvalue();
				}
				else if (name.equals("notfoundmsg2")) {
					notFoundMsg2 = in.readvalue();
				}
				else {
					in.readvalue();
				}
				name = in.readname();	
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	static void sc(vqos out) {
		
		try {
			// The field names written here are the ones rc accepts, so a saved block reads back
			// into the same fields.
			out.openblock("libraries");
			out.writefield("newicon", newIcon);
			out.writefield("editicon", editIcon);
			out.writefield("deleteicon", deleteIcon);
			out.writefield("editalt", editAlt);
			out.writefield("deletealt", deleteAlt);
			out.writefield("helplink", helpLink);
			out.writefield("notfoundmsg1", notFoundMsg1);
			out.writefield("notfoundmsg2", notFoundMsg2);
			out.closeblock();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	
	}

	void hadmin(HttpServletRequest request, vqos out) {
		
		///// Process an admin request. ////////////////////////////////////////

		// Work out which library was requested. It's tricky, because we have to
		// deal with "New_library".
		
		
		String lib = request.getParameter("lib");
		String action = request.getParameter("action");
		Library kl;
		
		// New_library is never looked up in the list; it gives a fresh, unlisted entry, and
		// Library.hedit adds that entry to the list once its edit form is submitted with action
		// updatelib.
		if (lib.equals("New_library")){
			kl = new Library("New_library");
		}
		else {
			kl = (Library) get(lib);
		}
		
		// Look for the library we got back.

		if (kl == null) {
			Admin.writeMessagePage(notFoundMsg1 + escapeHtml(lib) + notFoundMsg2, out);
		}
		
		// Get the action requested for this library.
		
		
		else if (action.equals("edit")) {
			kl.editForm(out);
		}
		else if (action.equals("updatelib")) {
			kl.hedit(request, out);
		}
		else if (action.equals("reqdel")) {
			kl.deleteForm(out);
		}
		else if (action.equals("confdel")) {
			// Only the Delete button sends deletebutton; the Cancel button on the same form does
			// not.
			if (request.getParameter("deletebutton") != null) {
				delete(request, out, kl);
				return;
			}
		}
		else {
			Admin.writeMessagePage("No action identified at Libraries.hadmin.", out);
		}
	}
	
	/**
	 * The entries' own blocks are nested inside a single "libraries" block.
	 */
	public void save(vqos out) throws IOException {
		out.openblock("libraries");
		super.save(out);
		out.closeblock();
	}
	
	static void vc(count c) {
	}

	// Escapes text for inclusion in HTML.

	private static String escapeHtml(String text) {
		// Null input returns null; otherwise each special character becomes an entity, so a<b &
		// "c" turns into a&lt;b &amp; &quot;c&quot;.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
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

	// Rethrows a checked exception without declaring it.

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the cast is erased, so a checked
		// Throwable escapes unwrapped; the return type lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}
}
