/*
 * Stands for one servlet source location, keyed by its path: the empty path is the root, a path
 * ending in .zip or .jar is an archive, and any other path is a directory. Each instance holds a
 * loader built from the key and those flags, plus a synchronized count that acquire raises and
 * release lowers. isModified reports whether the location has changed. reload destroys and
 * unregisters the ServletInstances with this path, builds a new loader and resets the count to
 * zero.
 */
package vq.server;

import vq.utils.klentry;

public class ServletDir extends klentry { 
    boolean root = false;
    boolean archive = false;
    public loader loader = null;
    long lastModified = 0;
    private int instanceCount = 0;

	public void kill() {
		super.kill();
		loader = null;
	}	// end of ServletDir.kill

    synchronized void acquire() {
      instanceCount++;
    }
    synchronized int getActiveCount() {
      return instanceCount;
    }
    synchronized void release() {
      instanceCount--;
    }
    ServletDir() {
    }
    public ServletDir(java.lang.String path){   
        // A null path is treated as empty, which makes this the root location.
        if (path == null) path = "";
        key = path;
        if (key.equals("")){
            root = true;
        }
        else {
            if (key.toLowerCase().endsWith(".zip") || key.toLowerCase().endsWith(".jar")) {
                archive = true;
                // The archive's timestamp from console.cache at construction becomes the baseline
                // that isModified compares against.
                lastModified = ((CacheEntry) console.cache.get(key)).lastModified;
            }
        }
        loader = new loader(key, root, archive);
    }
    
    boolean isModified(){
        if (root) {
            return false;
        }
        else if (archive) {
            // When the cached time is newer, the stored time moves forward, so the same change is
            // reported only once.
            long lm = ((CacheEntry) console.cache.get(key)).lastModified;
            if (lm > lastModified) {
                lastModified = lm;
                return true;
            }
            else {
                return false;
            }
        }
        else {
            //
            // Find all the open ServletInstances ...
            //
            boolean r = false;
            // For a directory, the walk stops at the first ServletInstance with this path that
            // reports itself modified.
            ServletInstance si = (ServletInstance) (console.servlets.first());
            while ((r == false) && (si != null)) {
                if (si.path.equals(key)){
                    r = si.isModified();
                }
                si = (ServletInstance) (si.next());
            }
            return r;
        }
    }
    
    void reload(){
        ServletInstance si = (ServletInstance) console.servlets.first();
        ServletInstance next;
        while (si != null){
            // The next entry is taken before si may be removed, so the walk continues past the
            // unlinked instance.
            next = (ServletInstance) (si.next());
            if (si.path.equals(key)){
                si.destroy();
                console.servlets.remove(si);
            }
            si = next;
        }
        loader = new loader(key, root, archive);
        instanceCount = 0;
    }
}
