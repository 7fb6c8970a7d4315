/*
 * Extracts zip archives to disk, either every entry or one named entry, and copies each entry's
 * bytes through a 4096-byte buffer. Both public methods walk a ZipInputStream entry by entry and
 * build a target path by joining the destination directory and the entry name. Each target goes
 * through ensureInsideDirectory before anything is written, and the private extractFile overload
 * then copies the current entry until its end.
 */
package com.telrobex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    /**
    * Size of the buffer to read/write data
    */
    private static final int BUFFER_SIZE = 4096;
    /**
    * Extracts a zip file specified by the zipFilePath to a directory specified by
    * destDirectory (will be created if does not exists)
    * @param zipFilePath
    * @param destDirectory
    * @throws IOException
    */
    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            // mkdir creates only the last directory level, so the parent of destDirectory must
            // already exist.
            destDir.mkdir();
        }
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                String filePath = destDirectory + File.separator + entry.getName();
                // The check runs before any write, so an entry whose name resolves outside
                // destDirectory, such as "../x", throws and ends the extraction; entries already
                // written stay on disk.
                ensureInsideDirectory(destDirectory, filePath);
                if (!entry.isDirectory()) {
                    extractFile(zipIn, filePath);
                } else {
                    File dir = new File(filePath);
                    // Only one level is created here, and file entries open a FileOutputStream
                    // directly, so a file's parent folders must already exist or have come as
                    // earlier directory entries.
                    dir.mkdir();
                }
                // closeEntry skips any unread rest of the entry, so getNextEntry starts at the
                // next header.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
    }
    /**
     * Extracts one file from a zip file specified by the zipFilePath to a directory specified by
    * destDirectory
     */
    public static void extractFile(String zipFilePath, String inZipFilePath, String destDirectory) throws IOException {
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                // The match is on the full entry name and skips directory entries; if nothing
                // matches, the method returns without writing.
                if (!entry.isDirectory() && inZipFilePath.equals(entry.getName())) {
                    String name = entry.getName();
                    // Leading folders are stripped with the platform separator; with "/",
                    // "a/b/c.txt" gives idx 3, then 4, leaving "c.txt".
                    int idx = name.lastIndexOf(java.io.File.separator);
                    if (idx > -1) {
                        name = name.substring(++idx, name.length());
                    }
                    String filePath = destDirectory + File.separator + name;
                    ensureInsideDirectory(destDirectory, filePath);
                    extractFile(zipIn, filePath);
                    // Only the first matching entry is extracted.
                    break;
                } else {
                    zipIn.closeEntry();
                    entry = zipIn.getNextEntry();
                }
            }
        }
    }


    /**
     * Canonical paths resolve ".", ".." and symbolic links. The trailing separator on the prefix
     * stops a base of "/out" from accepting "/out2/x", while "/out/x" passes.
     */
    private static void ensureInsideDirectory(String destDirectory, String filePath) throws IOException {
        String base = new File(destDirectory + File.separator).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + filePath);
        }
    }

    private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;
            // read returns -1 at the end of the current entry, not of the whole archive.
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        }
    }
}
