package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * The file types (console.filetypes), keyed by file extension without the dot and kept in
 * extension order. Each Filetype gives the MIME type, filter, CGI interpreter and icon.
 */
public class Filetypes extends kllist {
	private static String editIcon = "/vq/server/icons/edit.gif";
	private static String editAlt = "Edit";
	private static String deleteIcon = "/vq/server/icons/cut.gif";
	private static String deleteAlt = "Delete";
	private static String newIcon = "/vq/server/icons/new.gif";
	private static String notFoundMsg = "The file type you selected cannot be found. Use the <b>Back</b> button on your browser and try again.";
	private static String helpLink = "/vq/server/docs/other/mime.html";

	/**
	 * Reads the entries of a file types block. With isNew each entry is a plain ext:mime; pair,
	 * otherwise a block per extension (see Filetype.read). An extension already present is
	 * re-read and put back in order.
	 */
	public void read(vqis in, boolean isNew) throws IOException {
		String key = in.readname();
		while (key != null) {
			Filetype f = (Filetype) get(key);
			if (f == null) {
				f = new Filetype();
				f.key = key;
			} else {
				// Removing first means add never sees the extension twice. The re-read entry keeps
				// its key, so it goes back to the same place.
				remove(f);
			}
			f.read(in, isNew);
			add(f);
			key = in.readname();
		}
	}

	/**
	 * Inserts in extension order.
	 */
	public synchronized void add(Filetype f) {
		Filetype at = (Filetype) first();
		// Stops at the first key not below f.key, in plain String order (uppercase before
		// lowercase). Adding "html" to gif, htm, jpg stops at jpg, because "htm" sorts before
		// "html".
		while (at != null && at.key.compareTo(f.key) < 0) {
			at = (Filetype) at.next();
		}
		if (at == null) {
			// Every key sorts below f.key, so f goes after the last entry.
			add(f, last());
		} else {
			// Inserts f after at's predecessor, which puts it just before at. An equal key ends up
			// in front of the existing one.
			add(f, at.prev());
		}
	}

	public void save(vqos out) throws IOException {
		out.writeln();
		out.openblock("filetypes");
		super.save(out);
		out.closeblock();
	}

	/**
	 * The file types page of the control centre.
	 */
	void writeList(vqos out) {
		try {
			Admin.writePageStart("File types", out);
			out.writeln("<center><table border=2>");
			out.writeln("<tr>");
			out.writeln("<td><b>Extension</b></td>");
			out.writeln("<td><b>MIME type</b></td>");
			out.writeln("<td align=center><b>Edit</b></td>");
			out.writeln("<td align=center><b>Delete</b></td>");
			out.writeln("</tr>");
			Filetype f = (Filetype) first();
			while (f != null) {
				out.writeln("<tr>");
				out.writeln("<td>" + html.rimage(f.icon, 20, 20, 0) + HttpServer.escapeHtml(f.key) + "</td>");
				out.writeln("<td>" + HttpServer.escapeHtml(f.mimeType) + "</td>");
				out.writeln("<td align=center>" + html.rlink(html.rimage(editIcon, 20, 20, 0, editAlt),
					"admin?action=showmimetype&mime=" + f.key + "&serial=" + console.serial()) + "</td>");
				out.writeln("<td align=center>" + html.rlink(html.rimage(deleteIcon, 20, 20, 0, deleteAlt),
					"admin?action=reqdelmimetype&mime=" + f.key + "&serial=" + console.serial()) + "</td>");
				out.writeln("</tr>");
				f = (Filetype) f.next();
			}
			out.writeln("</table></center>");
			Admin.writeSidebarStart(out);
			Admin.writeHelpLink(helpLink, out);
			Admin.writeIconLink(newIcon, 20, 20, "New file type", "/admin?action=showmimetype&mime=newext&serial=" + console.serial(), out);
			out.writeln("<br>");
			Admin.writeServersLink(out);
			Admin.writeUsersLink(out);
			Admin.writeAclsLink(out);
			Admin.writeSessionsLink(out);
			Admin.writeSystemSettingsLink(out);
			Admin.writeLibrariesLink(out);
			Admin.writeOtherLink(out);
			out.writeln("<br>");
			Admin.writeHomeLink(out);
			Admin.writePageEnd(out);
		} catch (Throwable t) {
			// Passes on whatever failed while writing, IOException included, without declaring it.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Handles a control centre request with mime=ext: show the form (showmimetype, also for the
	 * new entry "newext"), apply it (editmimetype), ask before deleting (reqdelmimetype) and
	 * delete (confdelmimetype).
	 */
	void edit(HttpServletRequest req, vqos out) {
		String ext = req.getParameter("mime");
		String action = req.getParameter("action");
		Filetype f;
		// "newext" always means a fresh, unlisted entry. A stored type with that extension is
		// never looked up here.
		if (ext.equals("newext")) {
			f = new Filetype();
			f.key = "newext";
			f.mimeType = "";
		} else {
			f = (Filetype) get(ext);
		}
		// An extension that is no longer listed, such as one deleted from another page.
		if (f == null) {
			Admin.writeMessagePage(notFoundMsg, out);
		} else if (action == null || action.equals("showmimetype")) {
			f.printEditForm(out);
		} else if (action.equals("editmimetype")) {
			f.updateFromRequest(req, out);
		} else if (action.equals("reqdelmimetype")) {
			f.printDeleteForm(false, out);
		} else if (action.equals("confdelmimetype")) {
			confirmDelete(f, req, out);
		} else {
			// An unknown action gets a page with an empty message.
			Admin.writeMessagePage("", out);
		}
	}

	/**
	 * The answer to the delete form: Delete removes the type, Cancel goes back to where the
	 * request came from (the type's form when frdetail is present, else the list).
	 */
	void confirmDelete(Filetype f, HttpServletRequest req, vqos out) {
		String button = req.getParameter("button");
		if (button == null) {
			Admin.writeMessagePage("", out);
		} else if (button.equals("Delete")) {
			// Taken out of the list before it is killed.
			remove(f);
			f.kill();
			// Only flags the change; the one-second loop saves it.
			console.configChanged = true;
			writeList(out);
		} else if (req.getParameter("frdetail") != null) {
			f.printEditForm(out);
		} else {
			writeList(out);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
