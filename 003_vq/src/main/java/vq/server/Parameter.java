/*
 * Represents one named parameter of an Alias, holding a key and a value inherited from the base
 * entry, and serves its admin pages. editForm and deleteForm emit forms that carry the owning
 * server, alias and parameter keys in hidden fields. hedit applies a submitted name and value,
 * then redraws the alias's parameter list. A parameter still named "newpar" is treated as unsaved
 * and is added to the alias's parameters when it is first submitted. Static rc and sc read and
 * write the shared confirmation texts, error messages and help link.
 */
package vq.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.kventry;
import vq.utils.vqis;
import vq.utils.vqos;

public class Parameter extends kventry {
	
	// Formatting information.
	
	private static String confDeleteTitle = "Confirm delete parameter";
	private static String confDeleteMsg1  = "<p>Press the delete button below if you want to delete the parameter <i>";
	private static String confDeleteMsg2  = "</i> for alias <i>";
	private static String confDeleteMsg3  = "</i>.";
	private static String badNameMsg = "You can't use <i>New parameter</i> as a parameter name. This is a unique undocumented feature of <i>vq</i>Server. Use the <b>BACK</b> button on your browser to try again.";
	private static String badNameMsg2 = "You can't use <i>newpar</i> as a parameter name. This is a unique undocumented feature of <i>vq</i>Server. Use the <b>BACK</b> button on your browser to try again.";
	private static String helpLink = "/vq/server/docs/other/aliases.html#parameters";
	
	
	// Administration.
	
	void hedit(HttpServletRequest request, vqos out, Alias a) {
		
		// We edit a parameter, changing its name and value but not the alias
		// which it applies to.

		Parameter p = this;
		// The key is kept from before the rename so the newpar check below still sees the name the
		// parameter arrived with.
		String key = p.key;
		
		// Look for the data we received.
		
		String newName = request.getParameter("name");
		String newVal = request.getParameter("value");
		
		// Update the parameter, but only if we have the right data.
		
		if (newName == null || newVal == null) {
			Admin.writeMessagePage("Missing data for Parameter.hedit.", out);
		}
		
		else {
			
			// If we're going to use our reserved key, give up!
			
			if (newName.equals("newpar")) {
				// newpar is refused as a new name because a parameter stored under it would look
				// unsaved and be added to the alias again on every later edit.
				Admin.writeMessagePage(badNameMsg2, out);
				return;
			}
			
			// Any new name?
			
			if (!p.key.equals(newName)) {
				p.key = newName;
				console.configChanged = true;
			}
		
			// Any new value?
			
			if (!p.value.equals(newVal)) {
				// A changed value alone also marks the configuration changed, even when the name
				// stays the same.
				p.value = newVal;
				console.configChanged = true;
			}
			
			// Is this a new parameter? If so, add it to the list.
			
			if (key.equals("newpar")) {
				// The parameter is added after renaming, so the alias's list gets the submitted
				// name; a new parameter submitted as "timeout" joins under "timeout".
				a.parameters.add(p, null);
				console.configChanged = true;
			}
			
			// List the parameters again.

			a.parameters.list(out, a);
		}
	}
	
	Parameter(String key, String value) {
		
		super(key, value);
	}
	
	/**
	 * Unlike Library.rc, I/O failures here pass to the caller through the declared IOException
	 * instead of being rethrown without one.
	 */
	static void rc(vqis in) throws IOException {
	
		// Read values from the configuration file.

		String name = in.readname();
		// Values under unknown names are still read, which keeps the stream positioned on the next
		// name.
		while(name != null) {
			if (name.equals("confdelmsg1")) {
				confDeleteMsg1 = in.readvalue();
			}
			else if (name.equals("confdelmsg2")) {
				confDeleteMsg2 = in.readvalue();
			}
			else if (name.equals("confdelmsg3")) {
				confDeleteMsg3 = in.readvalue();
			}
			else if (name.equals("badnamemsg")) {
				badNameMsg = in.readvalue();
			}
			else if (name.equals("badnamemsg2")) {
				badNameMsg2 = in.readvalue();
			}
			else if (name.equals("helplink")) {
				helpLink = in.readvalue();
			}
			else {
				in.readvalue();
			}
			name = in.readname();	
		}
	}
	
	static void sc(vqos out) throws IOException {
		
		out.openblock("parameter");
		out.writefield("confdeltitle", confDeleteTitle);
		out.writefield("confdelmsg1", confDeleteMsg1);
		out.writefield("confdelmsg2", confDeleteMsg2);
		out.writefield("confdelmsg3", confDeleteMsg3);
		out.writefield("badnamemsg", badNameMsg);
		out.writefield("badnamemsg2", badNameMsg2);
		out.writefield("helplink", helpLink);
		out.closeblock();
	
	}
	
	void editForm(vqos out, Alias a) {

		try {
			Admin.writePageStart("Alias " + a.key + ": parameter " + key, out);
			out.writeln("<form method=post action=/admin>");
			// The hidden server, service and p fields let the submit locate the alias's server,
			// the alias and the parameter's original key, even if the Name box is edited;
			// updateparameter selects the edit path.
			out.writeln("<input name=server type=HIDDEN value=" + html.rquote(a.server.key) + ">");
			out.writeln("<input name=service type=HIDDEN value=" + html.rquote(a.key) + ">");
			out.writeln("<input name=p type=HIDDEN value=" + html.rquote(key) + ">");
			out.writeln("<input name=action type=HIDDEN value=updateparameter>");
			out.writeln("<center><table columns=2 border=2><tr>");
			out.writeln("<td align=right><b>Name</b></td>");
			out.writeln("<td><input name=name type=edit size=20 value=" + html.rquote(key) + "></td>");
			out.writeln("</tr><tr>");
			out.writeln("<td align=right valign=top><b>Value</b></td>");
			out.writeln("<td><textarea name=value rows=5 cols=20>" + escapeHtml(value) + "</textarea></td>");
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
	
	void deleteForm(vqos out, Alias a) {
		
		try {
			Admin.writePageStart(confDeleteTitle, out);	
			// Both names are escaped before they sit between the configurable pieces, e.g. msg1 +
			// "port" + msg2 + "web" + msg3.
			out.writeln(confDeleteMsg1 + escapeHtml(key) + confDeleteMsg2 + escapeHtml(a.key) + confDeleteMsg3);
			out.writeln("<form method=POST action=admin>");
			out.writeln("<input name=server type=HIDDEN value=" + html.rquote(a.server.key) + ">");
			out.writeln("<input name=service type=HIDDEN value=" + html.rquote(a.key) + ">");
			out.writeln("<input name=p type=HIDDEN value=" + html.rquote(key) + ">");	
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
		
		// The shared formatting strings are passed one at a time to c.update.
		c.update(confDeleteTitle);
		c.update(confDeleteMsg1);
		c.update(confDeleteMsg2);
		c.update(confDeleteMsg3);
		c.update(badNameMsg);
		c.update(helpLink);
	}

	// Escapes text for inclusion in HTML.

	private static String escapeHtml(String text) {
		// Escapes the same five characters as the other admin pages, so a value like x>1 shows in
		// the textarea as x&gt;1.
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
		// T is inferred as RuntimeException at each call site, so the caller needs no throws
		// clause and the Throwable passes through unwrapped.
		throw (T) thrown;
	}
}
