/*
 * Extracts one entry of a held ZipFile under a target directory. The entry is read fully into
 * memory, and its slash-separated name is mapped to a directory and a file name below the target.
 * The resolved path is checked to stay inside the target, then parent directories are created and
 * the bytes written. Directory entries only create their directories.
 */
package com.pelviza.pam.setup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZipOperations.java - Simple class designed to handle common zip operations.
 *              Specifically, extracting a file in a zipped distribution.
 */
public class ZipOperations {
    private ZipFile zipFile;

    public ZipOperations(ZipFile zipFile) {
        this.zipFile = zipFile;
    }

    public void extractFile(ZipEntry file, String tmpdir) throws OutOfMemoryError, IOException {
        InputStream is = zipFile.getInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        // Reading stops once the declared uncompressed size is consumed or the stream ends.
        long size = file.getSize();
        int n;
        while (size > 0 && (n = is.read(b)) > 0) {
            baos.write(b, 0, n);
            size -= n;
        }
        byte[] data = baos.toByteArray();

        // Make sure the directory exists
        String dirname = tmpdir;
        // For entry docs/a/readme.txt under /tmp/x this gives directory /tmp/x/docs/a and file
        // readme.txt; a name with no slash past its first character is used as-is under the
        // target.
        int index = file.toString().lastIndexOf("/");
        String fname = null;
        if (index > 0) {
            dirname += File.separator +
                 file.toString().substring(0, index).replace('/',File.separatorChar);
            fname = file.toString().substring(index+1);
        }
        else {
            fname = file.toString();
        }
        String tmpfile = dirname + File.separator + fname;
        if (!isWithin(new File(tmpdir + File.separator), new File(tmpfile))) {
            throw new IOException("Zip entry is outside of the target directory: "
                                  + file.getName());
        }

        File fdir = new File(dirname);
        if (!fdir.exists()) fdir.mkdirs();
        if (file.isDirectory()) return;

        // write the file
        FileOutputStream fos = new FileOutputStream(tmpfile);
        fos.write(data);
        fos.close();
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as /tmp/xy is not
     * taken as inside /tmp/x; the check runs before any directory is created.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }
}
