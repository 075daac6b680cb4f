package com.pelviza.pam.setup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileOperations.java - Simple package of minor file operations to simplify
 *  common operations.
 */
public class FileOperations {
    //
    // Move the files of one directory to another
    //
    public static void moveFiles(String srcDir, String destDir, String ext)
                                                throws IOException {
        // Files are moved by rename; a rename that fails leaves the file in place without any
        // error being reported.
        File src = new File(srcDir), dest = new File(destDir);

        // check for existence of the source directory
        if (!src.exists() || !src.isDirectory()) return;

        // check for existence of the destination directory and create it if
        // it doesnt exist
        if (!dest.exists()) dest.mkdirs();

        // get a list of files in the source directory
        String[] srclist = src.list();
        for (int a=0; a<srclist.length; a++) {

            // get a pointer to each file
            File obj = new File(src, srclist[a]);
            // Ends the whole move, not just this entry, if a listed name has disappeared
            // meanwhile.
            if (!obj.exists()) return;

            // if this is a file
            if (obj.isFile()) {
                // ext is compared by reference with the empty literal, so only an interned ""
                // means move every file.
                if (ext == "" || srclist[a].endsWith(ext)) {
                    // get the destination file string
                    File destFile = new File(dest, srclist[a]);
                    // An existing destination file is deleted first, since renameTo may not
                    // overwrite it.
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    // move the file
                    obj.renameTo(destFile);
                }
            }
            else {
                // create a pointer to the destination subdirectory
                File newDest = new File(dest, srclist[a]);
                // recursively call this function to move next files and directories
                moveFiles(srcDir+File.separator+srclist[a],
                          destDir+File.separator+srclist[a], ext);
                // delete the source subdirectory once emptied; one still holding files that
                // were not moved stays
                obj.delete();
            }
        }
    }

    //
    // delete files
    //
    public static void deleteFiles(String srcDir) throws IOException {
        File src = new File(srcDir);

        // check for existence of the source directory
        if (!src.exists() || !src.isDirectory()) return;

        // get a list of files in the source directory
        String[] srclist = src.list();
        for (int a=0; a<srclist.length; a++) {

            // get a pointer to each file
            File obj = new File(src, srclist[a]);
            // As in moveFiles, a vanished entry stops the remaining deletions.
            if (!obj.exists()) return;

            // if this is a file
            if (obj.isFile()) {
                obj.delete();
            }
            else {
                // recursively call this function to delete next files and directories
                deleteFiles(srcDir+File.separator+srclist[a]);
            }
            // Removes a subdirectory once the recursive call has emptied it.
            if (obj.exists() && obj.isDirectory()) obj.delete();
        }
        // The source directory itself is removed last, after its contents, because a non-empty
        // directory cannot be deleted.
        if (src.exists() && src.isDirectory()) src.delete();
    }

    //
    // copy a file
    //
    public static void copyFile(String src, String destDir) throws FileNotFoundException, IOException {
        FileInputStream fis  = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        File dest = new File(destDir);
        if (!dest.exists()) dest.mkdirs();

        // Keeps only the name after the last separator, so the copy keeps the source file name
        // inside destDir.
        String filename = src.substring(src.lastIndexOf(File.separator)+1);
        fis = new FileInputStream(src);
        fos = new FileOutputStream(destDir+File.separator+filename);
        bis = new BufferedInputStream(fis);
        bos = new BufferedOutputStream(fos);

        // Buffer is sized to the whole file, so a file over Integer.MAX_VALUE bytes overflows this
        // cast.
        File f = new File(src); int fileSize = (int)f.length();
        byte[] data = new byte[fileSize];

        int n;
        while ((n = bis.read(data, 0, fileSize)) > 0) bos.write(data, 0, n);
        if (bis != null) bis.close();
        if (bos != null) bos.close();
    }
} // FileOperations
