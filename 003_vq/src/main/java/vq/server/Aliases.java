package vq.server;

import java.io.IOException;

import javax.servlet.Servlet;

import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * Server alias collection.
 * An <i>vq</i>Server alias collection contains all the Aliases for a server.
 * These are entries that identify the url to be used to identify a specific servlet.
 * This class defines the list of aliases for a server, one entry for each alias.
 *
 * Associated with each alias is the authority to load the underlying servlet.
 * The list of Aliases is ordered by the key used to identify the servlet.
 *
 * <pre>
 * settingsicon - Settings icon
 * settingsalt - Settings
 * parametersicon - Parameters icon
 * parametersalt - Edit alias parameters
 * deleteicon - Delete icon
 * deletealt - Delete alias
 * newicon - New alias icon
 * notfoundmsg - Message to be displayed when alias is not found.
 * helplink - Help link
 * </pre>
 *
 * @see vq.server.Alias
 */
public class Aliases extends kllist {

    /** Settings icon
     */
    static String settingsIcon = "/vq/server/icons/settings.gif";
    /** Settings
     */
    static String settingsAlt = "View & edit alias settings";

    /** Parameters icon
     */
    static String parametersIcon = "/vq/server/icons/edit.gif";
    /** Edit alias parameters
     */
    static String parametersAlt = "Edit alias parameters";

    /** Delete icon
     */
    static String deleteIcon = "/vq/server/icons/cut.gif";
    /** Delete alias
     */
    static String deleteAlt = "Delete alias";

    /** New alias icon
     */
    static String newIcon = "/vq/server/icons/new.gif";

    /** Message to be displayed when alias is not found.
     */
    static String notFoundMsg = "The alias you selected cannot be found: ";

    /** Help link
     */
    static String helpLink = "/vq/server/docs/other/aliases.html#listaliases";

	/** Pointer to server this collection is associated with.
	 */
    HttpServer server;


    /** Create servlet alias collection.
     */
    public Aliases() {
    }


    /** Create server alias collection.
     */
	Aliases(HttpServer server) {
		this.server = server;
	}


    /** Update checksum
     */
    static void updateChecksum(count cs) {

        // Covers the same nine settings that writeConfig and readConfig handle; a setting added to
        // one belongs in all three.
        cs.update(settingsIcon);
        cs.update(settingsAlt);
        cs.update(parametersIcon);
        cs.update(parametersAlt);
        cs.update(deleteIcon);
        cs.update(deleteAlt);
        cs.update(newIcon);
        cs.update(notFoundMsg);
        cs.update(helpLink);

    }


    /** Add alias to collection.
     * @param alias Alias to be added.
     */
    public synchronized void add(Alias alias) {

		Alias a = (Alias)first();

		// The walk stops at the first entry whose key the new key does not sort before under
		// console.aliasOrder, so an alias with an equal key lands ahead of the existing ones.
		while ((a != null) && (console.aliasOrder.compare(alias.key, a.key) < 0)) {
			a = (Alias)a.next();
		}

		// When the walk runs off the end, the last entry is passed as the neighbour; otherwise the
		// entry just before the stopping point is.
		if (a == null)
			a = (Alias)last();
		else
			a = (Alias)a.prev();

		add(alias, a);

        alias.server = server;

    }


    /** Write configuration.
     */
    static void writeConfig(vqos output) throws IOException {

        output.openblock("aliases");

        output.writefield("settingsicon", settingsIcon);
        output.writefield("settingsalt", settingsAlt);
        output.writefield("parametersicon", parametersIcon);
        output.writefield("parametersalt", parametersAlt);
        output.writefield("deleteicon", deleteIcon);
        output.writefield("deletealt", deleteAlt);
        output.writefield("newicon", newIcon);
        output.writefield("notfoundmsg", notFoundMsg);
        output.writefield("helplink", helpLink);

        output.closeblock();

    }


    /** Read configuration.
     */
    static void readConfig(vqis input) throws IOException {

        String name;

        name = input.readname();

        // Reading stops when readname returns null, leaving any setting not present unchanged.
        while (name != null) {

            if (name.equals("settingsicon")) {
                settingsIcon  = input.readvalue();
            } else if (name.equals("settingsalt")) {
                settingsAlt  = input.readvalue();
            } else if (name.equals("parametersicon")) {
                parametersIcon  = input.readvalue();
            } else if (name.equals("parametersalt")) {
                parametersAlt  = input.readvalue();
            } else if (name.equals("deleteicon")) {
                deleteIcon  = input.readvalue();
            } else if (name.equals("deletealt")) {
                deleteAlt  = input.readvalue();
            } else if (name.equals("newicon")) {
                newIcon  = input.readvalue();
            } else if (name.equals("notfoundmsg")) {
                notFoundMsg  = input.readvalue();
            } else if (name.equals("helplink")) {
                helpLink  = input.readvalue();
            } else {
				// The value of an unrecognised name is still read and discarded so the next
				// readname stays aligned on a name.
				input.readvalue();
			}

            name = input.readname();

        }

    }


	/** Create alias, add servlet to instance table and add alias to collection.
	 * The servlet does not have to have been loaded using the class loader.
     *
     * @param key Servlet key.
     * @param servlet Servlet to be added.
	 */
	public synchronized Alias addServlet(String key, Servlet servlet) {

		String k = key;

		// Every trailing slash is removed and one leading slash ensured, e.g. "demo/" and
		// "/demo//" both become "/demo"; an empty key or "/" becomes "/".
		while (k.endsWith("/"))
			k = k.substring(0, k.length()-1);

		if (!k.startsWith("/"))
			k = "/" + k;

		// Add alias...

		Alias alias = new Alias();

		alias.key = k;
		// The "**embedded" prefix marks a servlet supplied as an object rather than located from a
		// file, matching the instance path below.
		alias.path = "**embedded" + k;
		alias.type = Alias.RUNSERVLET;
        alias.neverDestroy = true;
        alias.aclRead = "anyone";
        alias.readAcl = null;

		add(alias);

		// Add instance...

		ServletInstance ti = new ServletInstance();

		// For port 8080 and key "/demo" this gives "8080:/demo:**embedded/demo", the port, alias
		// name and alias path joined by colons.
		ti.key = String.valueOf(server.port) + ':' + k + ':' + "**embedded" + k;
		ti.path = "**embedded";
		ti.dir = null;
		ti.aliasName = k;
		ti.port = server.port;
		ti.fileName = null;
		ti.lastModified = 0;
        ti.keep = true;
		ti.servlet = servlet;

		// Add instance to collection...

		console.servlets.add(ti, null);

		return alias;

	}


}
