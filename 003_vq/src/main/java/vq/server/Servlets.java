package vq.server;

import java.util.Enumeration;

import javax.servlet.ServletException;

import vq.utils.kllist;
import vq.utils.kolist;

/**
    Console must keep track of servlets. There can be an indefinite number
    of them.
**/
public class Servlets extends kllist {

    public Enumeration enumServletInstances() {
        kolist list = new kolist();
        // The enumeration is a copy of the list as it is now, so later adds and removes do not
        // affect it.
        for (ServletInstance si = (ServletInstance)  first(); si != null; si = (ServletInstance)  si.next()) {
            list.addData((String) null, si);
        }
        return list.enumObj();
    }

    /**
     * Every instance except those under "**embedded" is destroyed. After that the directory list
     * is emptied.
     */
    public void destroy() {
        for (ServletInstance si = (ServletInstance)  first(); si != null;) {
            // The successor is taken before remove(), because the entry is unlinked.
            ServletInstance nextInstance = (ServletInstance)  si.next();
            // don't kill those in **embedded
            if (!si.path.equals("**embedded")) {
                si.destroy();
                remove(si);
            }
            si = nextInstance;
        }
        // release any remaining dir references
        ServletDir sd;
        while ((sd = (ServletDir)  console.dirs.first()) != null) {
            console.dirs.remove(sd);
        }
    }

    /**
        This is used to destroy a particular servlet.
    **/
    public void destroy(String aliasName, String path, int port) {
        ServletInstance si = find(aliasName, path, port);
        if (si != null) {
            si.destroy();
            remove(si);
        }
    }


    /**
        Given an alias name, path, servlet name and port, locate
        the servletinstance, if it exists...
    **/
    ServletInstance find(String aliasName, String path, int port) {
        // A path without '/' gets ":/" inserted, so a bare name matches an instance whose path is
        // "". Port 80, alias "web" and "Foo" give "80:web:/Foo". The scan returns null when
        // nothing matches.
        String key;
        // if no path specified, insert the "/"
        if (path.indexOf("/") == -1) {
            key = String.valueOf(port) + ':' + aliasName + ":/" + path;
        } else {
            key = String.valueOf(port) + ':' + aliasName + ':' + path;
        }
        ServletInstance si;
        for (si = (ServletInstance) first(); si != null; si = (ServletInstance) si.next()) {
            if (si.key.equals(key)) {
                break;
            }
        }
        return si;
    }

    // this is called to get a servlet, loading it if it isn't loaded yet
    public ServletInstance getServlet(String aliasName, String fileName, Alias alias) throws ServletException {
        // "/srv/Foo" splits into path "/srv" and name "Foo". "Foo" splits into path "" and name
        // "Foo".
        int pos = fileName.lastIndexOf('/');
        String path;
        String name;
        if (pos == -1) {
            path = "";
            name = fileName;
        } else {
            path = fileName.substring(0, pos);
            name = fileName.substring(pos+1);
        }
        ServletDir sd = null;
        // "**embedded" servlets have no ServletDir, so sd stays null for them.
        if (!path.equals("**embedded")) {
            // first try lookup in directory hash map
            sd = (ServletDir) console.dirs.get(path);
            // create a new one if that didn't work
            if (sd == null && !path.equals("**embedded")) {
                // A known directory is refreshed only when it reports it needs one.
                sd = new ServletDir(path);
                // add to hashmap
                console.dirs.add(sd);
            } else if (sd.isModified()) {
                // needs a refresh
                sd.reload();
            }
        }
        // now search the thread list
        ServletInstance si = find(aliasName, fileName, alias.server.port);
        // A hit is moved up the queue rather than reloaded.
        if (si != null) {
            // move it to the head of the queue
            moveUp(si);
        } else {
            // we'll have to make one
            si = new ServletInstance(aliasName, path, sd, name, alias);
            // release our reference to it, if loading fails
            if (si.servlet == null) {
                // This undoes the acquire() done by the ServletInstance constructor. The caller
                // gets null.
                if (sd != null) {
                    sd.release();
                }
                si = null;
            } else {
                // add it to the linked list
                add(si, null);
            }
        }
        return si;
    }

    public boolean isInitialised(String aliasName, String path, int port) {
        if (find(aliasName, path, port) == null) {
            return false;
        }
        return true;
    }

}
