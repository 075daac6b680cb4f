/*
 * Holds one Java library entry: its location, kept in the inherited key, a free-text description,
 * and an archive flag derived from the location. It renders the edit form and the
 * delete-confirmation form, and hedit applies a submitted edit. When the entry began as the
 * placeholder "New_library", hedit also adds it to console.libraries. read loads an entry and save
 * writes it as a block named by the location, with a single "desc" field. Static rc and sc load
 * and save the formatting strings that all entries share.
 */
package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.klentry;
import vq.utils.vqis;
import vq.utils.vqos;

public class Library extends klentry {
	
	// Formatting information.
	
	private static String confDeleteTitle = "Confirm delete library";
	private static String confDeleteMsg1 = "<p>Press the delete button below if you want to delete the library <i>";
	private static String confDeleteMsg2 = "</i>.";
	private static String badNameMsg = "You can't use <i>New_library</i> as a library name. This is a unique undocumented feature of <i>vq</i>Server. Use the <b>BACK</b> button on your browser to try again.";
	private static String helpLink = "/vq/server/docs/other/servlets.html#libspage";
	
	// Description.
	
	String description = "";

	// Archive.
	
	boolean archive = false;
	
	public void setLocation(String loc) {
		
		key = loc;
		setArchiveFlag();
	}
	
	public void kill() {

		super.kill();
		// The description is cleared after the base class's own teardown has run.
		description = null;
	}
	
	
	///// Administration. //////////////////////////////////////////////////
	
	void hedit(HttpServletRequest request, vqos out) {
		
		// We edit a library, changing its location (the key) and description.

		Library kl = this;
		// The key is saved before any rename because the New_library check below must see the name
		// the entry arrived with, not the submitted location.
		String key = kl.key;
		
		// Look for the data we received.
		
		String newLoc = request.getParameter("loc");
		String newDesc = request.getParameter("desc");
		
		// Update the library, but only if we have the right data.
		
		if (newLoc == null || newDesc == null) {
			Admin.writeMessagePage("Missing data for Library.hedit.", out);
		}
		
		else {
			
			// If we're going to use our reserved key, give up!
			
			if (newLoc.equals("New_library")) {
				// New_library is refused because Libraries.hadmin turns that name into a fresh
				// entry instead of looking it up, so an entry stored under it could never be
				// reached for editing.
				Admin.writeMessagePage(badNameMsg, out);
				return;
			}
			
			// Any new location?
			
			if (!kl.key.equals(newLoc)) {
				kl.key = newLoc;
				// A new location can change archive status, e.g. "lib" renamed to "lib.jar" sets
				// archive to true.
				kl.setArchiveFlag();
				console.configChanged = true;
			}
		
			// Any new description?
			
			if (!kl.description.equals(newDesc)) {
				kl.description = newDesc;
				console.configChanged = true;
			}
			
			// Is this a new library? If so, add it to the list.
			
			if (key.equals("New_library")) {
				// The entry is added only after the key update, so the list holds it under its new
				// location.
				console.libraries.add(kl);
				console.configChanged = true;
			}
			
			// List the libraries again.

			console.libraries.writeList(out);
		}
	}
	
	public Library() {
		
		super();
	}
	
	// Create us with a location.
	
	Library(String loc) {
		
		super(loc);
		// The flag is derived as soon as the location is known, so an entry that was never read
		// still has it set.
		setArchiveFlag();
	}
	
	void read(vqis in) {

		try {
			String name = in.readname();
			while(name != null) {
				// Only desc is kept; other values are read and dropped so the stream stays aligned
				// on the next name.
				if (name.equals("desc")) {
					description = in.readvalue();
				}
				else {
					in.readvalue();
				}
				name = in.readname();	
			}
			// Libraries.read sets the key before calling read, so the flag can be derived here
			// once the fields are consumed.
			setArchiveFlag();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	static void rc(vqis in) {

		// Read values from the configuration file.
		
		try {
			String name = in.readname();
			while(name != null) {
				if (name.equals("confdelmsg1")) {
					confDeleteMsg1 = in.readvalue();
				}
				else if (name.equals("confdelmsg2")) {
					confDeleteMsg2 = in.readvalue();
				}
				else if (name.equals("badnamemsg")) {
					badNameMsg = in.readvalue();
				}
				else if (name.equals("helplink")) {
					helpLink = in.readvalue();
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

	// See whether we're a .zip or .jar archive or not, and set the archive
	// flag accordingly.
	
	void setArchiveFlag() {
		
		// The key is lowercased before the suffix test, so "Tools.JAR" counts as an archive and
		// "classes/" does not.
		if (key.toLowerCase().endsWith(".zip") || key.toLowerCase().endsWith(".jar")) {
			archive = true;
		}
		else {
			archive = false;
		}
		
	}
	
	static void sc(vqos out) {
		
		try {
			out.openblock("library");
			out.writefield("confdeltitle", confDeleteTitle);
			out.writefield("confdelmsg1", confDeleteMsg1);
			out.writefield("confdelmsg2", confDeleteMsg2);
			out.writefield("badnamemsg", badNameMsg);
			out.writefield("helplink", helpLink);
			out.closeblock();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	
	}
	
	public String getLocation() {
		
		return key;
	}
	
	public String getDesc() {
		
		return description;
	}
	
	public void setDesc(String desc) {
		
		description = desc;
	}

	public void save(vqos out) throws IOException {
		out.writeln();
		// The block is named by the key, which is the name Libraries.read gets back from readname
		// before it calls read.
		out.openblock(key);
		out.writefield("desc", description);
		out.closeblock();
	}
	
	void editForm(vqos out) {

		try {
			Admin.writePageStart("Library: " + key, out);
			out.writeln("<form method=post action=/admin>");
			// The hidden lib field carries the current key, so the submit finds this entry even
			// when the Location box is changed; action updatelib routes the submit to hedit.
			out.writeln("<input name=lib type=HIDDEN value=" + html.rquote(key) + ">");
			out.writeln("<input name=action type=HIDDEN value=updatelib>");
			out.writeln("<center><table columns=2 border=2><tr>");
			out.writeln("<td align=right><b>Location</b></td>");
			out.writeln("<td><input name=loc type=edit size=20 value=" + html.rquote(key) + "></td>");
			out.writeln("</tr><tr>");
			out.writeln("<td align=right valign=top><b>Description</b></td>");
			out.writeln("<td><textarea name=desc rows=5 cols=20>" + escapeHtml(description) + "</textarea></td>");
			out.writeln("</tr><tr></tr></table></center>");
			out.writeln("<center><table border=2><tr>");
			out.writeln("<td><input name=reset type=RESET value=Reset>");
			out.writeln("<td><input name=ok type=SUBMIT value=Ok>");
			out.writeln("</tr></table></center>");
			out.writeln("</form>");
			Admin.writeSidebarStart(out);
			Admin.writeHelpLink(helpLink, out);
			out.writeln("<br>");
			Admin.writeHomeLink(out);
			Admin.writePageEnd(out);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	void deleteForm(vqos out) {

		try {
			Admin.writePageStart(confDeleteTitle, out);	
			// The form posts action confdel, and Libraries.hadmin deletes only when the
			// deletebutton value is present.
			out.writeln(confDeleteMsg1 + escapeHtml(key) + confDeleteMsg2);
			out.writeln("<form method=POST action=admin>");
			out.writeln("<input name=lib type=HIDDEN value=" + html.rquote(key) + ">");	
			out.writeln("<input name=action type=HIDDEN value=confdel>");	
			out.writeln("<center><table border=2><tr>");
			out.writeln("<td><input name=cancelbutton type=SUBMIT value=Cancel></td>");	
			out.writeln("<td><input name=deletebutton type=SUBMIT value=Delete></td>");
			out.writeln("</table></center></form>");	
			Admin.writeSidebarStart(out);
			Admin.writePageEnd(out);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	static void vc(count c) {
	}

	// Escapes text for inclusion in HTML.

	private static String escapeHtml(String text) {
		// Escapes the same five characters as the list page, so O'Brien & co becomes O&#39;Brien
		// &amp; co.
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
		// Erasure removes the cast, so the original Throwable is thrown without a
		// ClassCastException or wrapping.
		throw (T) thrown;
	}
}
