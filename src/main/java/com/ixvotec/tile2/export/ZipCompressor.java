/*
 * Writes a list of files and directories into a single zip file. Each listed path becomes a
 * top-level entry named by its last path component, and directories are recursed with their
 * relative paths. compressedFile opens the target, passes each path to createCompressedFile,
 * closes the streams, and deletes the target when nothing succeeded. createCompressedFile writes a
 * "name/" entry for a directory before its children, and streams a file's bytes in 1 KB chunks.
 */
package com.ixvotec.tile2.export;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    public ZipCompressor() {
    }

    public boolean compressedFile(ArrayList<String> resourcesPathList, String targetPath) {
        FileOutputStream targetFileOutputStream = null;
        ZipOutputStream targetZipOutputStream = null;
        // Starts false and is ORed with each path's result, so true means at least one path
        // reported success; a failure closing the zip stream forces it back to false.
        boolean compressed = false;
        File targetFile = null;
        try {
            targetFile = new File(targetPath);
            targetFileOutputStream = new FileOutputStream(targetFile);
            targetZipOutputStream = new ZipOutputStream(new BufferedOutputStream(targetFileOutputStream));

            // Note: create and fill the compressed zip file
            for (String tempStr : resourcesPathList) {
                if (null != tempStr) {
                    File resource = new File(tempStr);
                    // Entry names use only the last path component, so two listed paths ending in
                    // the same name give a duplicate entry. ZipOutputStream rejects the duplicate,
                    // and that path reports false.
                    compressed |= createCompressedFile(targetZipOutputStream, resource, resource.getName());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != targetZipOutputStream) {
                try {
                    targetZipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    compressed = false;
                }
            }
            if (null != targetFileOutputStream) {
                try {
                    targetFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When false is returned, the partial zip is removed, so callers never find a leftover
        // file after a failure.
        if (!compressed) {
            targetFile.delete();
        }
        return compressed;
    }

    /**
     * dirstr is the entry path inside the zip; children are named dirstr + "/" + child name.
     */
    public boolean createCompressedFile(ZipOutputStream targetZipOutputStream, File resource,
                                        String dirstr) {
        FileInputStream resourceInputStream = null;
        boolean result = true;
        if (resource.isDirectory()) {
            try {
                File[] directoryFiles = resource.listFiles();
                // Note: make a folder in the zip file
                targetZipOutputStream.putNextEntry(new ZipEntry(dirstr + "/"));
                // An empty dirstr puts the children at the zip root instead of under "/".
                String tempStr = (dirstr.length() == 0 ? "" : dirstr + "/");

                // Note: visit all files in the folder
                for (int i = 0; i < directoryFiles.length; i++) {
                    // With &=, one failed child marks the whole directory false, but the remaining
                    // children are still written.
                    result &= createCompressedFile(targetZipOutputStream, directoryFiles[i], tempStr
                            + directoryFiles[i].getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            // A missing plain file writes nothing and leaves result true.
            if (resource.exists()) {
                try {
                    resourceInputStream = new FileInputStream(resource);
                    // Note: make a file in the zip file
                    targetZipOutputStream.putNextEntry(new ZipEntry(dirstr));

                    int length;
                    byte[] buffer = new byte[1024];
                    // The loop ends when read returns -1 at end of file.
                    while ((length = resourceInputStream.read(buffer)) > 0) {
                        targetZipOutputStream.write(buffer, 0, length);
                    }

                } catch (Exception e) {
                    result = false;
                } finally {
                    if (null != resourceInputStream) {
                        try {
                            resourceInputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

}
