package vq.server;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;

import vq.utils.klentry;

/**
    The servletInstances class extends entry and represents a single
    loaded servlet. It is queued in a DLlinkedList.
**/
public class ServletInstance extends klentry {

    String aliasName;
    String path; // may be absolute or ""
    ServletDir dir;
    String className;
    int port;
    String fileName;
    long lastModified;
    boolean keep;
    Servlet servlet;

    public String getFileName() {
        return fileName;
    }

    ServletInstance() {
    }

    //  the key is the port number, alias name, path name and servlet name
    ServletInstance(String aliasName, String path, ServletDir dir, String className, Alias alias) {
        // The key has the form port:alias:path/class. For port 80, alias "web", path "/srv" and
        // class "Foo" it is "80:web:/srv/Foo". Servlets.find rebuilds it the same way, so both
        // formats must change together.
        super(String.valueOf(alias.server.port) + ':' + aliasName + ':' + path + '/' + className);
        this.aliasName = aliasName;
        this.path = path;
        this.dir = dir;
        this.className = className;
        this.port = alias.server.port;
        if (this.dir.archive) {
            // For a jar or war the archive file itself is watched, so any change to the archive
            // marks every servlet loaded from it as modified.
            fileName = this.path;
            lastModified = ((CacheEntry)  console.cache.get(fileName)).lastModified;
        } else {
            // The class file path comes from the package name. Path "/srv" and class "a.b.C" give
            // "/srv/a/b/C.class".
            fileName = this.path + '/' + this.className.replace('.', '/') + ".class";
            lastModified = ((CacheEntry)  console.cache.get(fileName)).lastModified;
        }
        keep = alias.neverDestroy;
        try {
            // A failed load or a failed init() leaves servlet null. Servlets.getServlet checks for
            // that and discards the instance.
            servlet = (Servlet) this.dir.loader.loadClass(this.className, true).newInstance();
            servlet.init(alias);
        } catch (Exception e) {
            servlet = null;
        }
        // The use count is taken even when loading failed. In that case Servlets.getServlet
        // releases it again.
        if (this.dir != null) {
            // now increment the dir use count
            this.dir.acquire();
        }
    }

/**
   This has to be synchronized so that we don't destroy it while
   execution is in progress.
**/
    synchronized void destroy() {
        // This holds the same monitor as serviceSingleThread(), so a SingleThreadModel servlet cannot be destroyed
        // while a request is running in it.
        try {
            servlet.destroy();
        } catch (Exception e) {
            // just log the message this shouldn't happen
            console.logMessage("Error destroying servlet " + key + ": " + e);
        }
        if (dir != null) {
            dir.release();
        }
    }

    /**
     * Synchronizing here gives SingleThreadModel servlets one request at a time per instance.
     */
    synchronized void serviceSingleThread(ServletRequest request, ServletResponse response) {
        try {
            servlet.service(request, response);
        } catch (ServletException se) {
            throw sneakyThrow(se);
        } catch (IOException ioe) {
            throw sneakyThrow(ioe);
        }
    }

    public Servlet getServlet() {
        return servlet;
    }

    /**
     * Instances marked keep are left loaded and report false, and their dir count is not released.
     */
    boolean unload() {
        // only unload non-persistent threads
        if (!keep) {
            servlet.destroy();
            servlet = null;
            if (dir != null) {
                dir.release();
            }
            return(true);
        }
        return(false);
    }

    public String getPath() {
        return path;
    }

    public String getAlias() {
        return aliasName;
    }

    public void service(ServletRequest request, ServletResponse response) throws ServletException, java.io.IOException {
        // Only SingleThreadModel servlets take the synchronized path. All others are serviced
        // concurrently.
        if (servlet instanceof SingleThreadModel) {
            serviceSingleThread(request, response);
        } else {
            servlet.service(request, response);
        }
    }

    /**
        Checks if the servlet has been modified. if it has
        been modified since the last check, then report true.
        NOTE: this means we can detect successive changes...
     **/
    boolean isModified() {
        long newLastModified = ((CacheEntry) console.cache.get(fileName)).lastModified;
        // The stored time is advanced, so each change is reported by only one call.
        if (lastModified < newLastModified) {
            lastModified = newLastModified;
            return true;
        }
        return false;
    }

    public int getPort() {
        return port;
    }

    public String getClassName() {
        return className;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast lets a checked exception leave a method that does not declare it.
        // Callers write "throw" only to satisfy flow analysis, because this never returns.
        throw (T) t;
    }

}
