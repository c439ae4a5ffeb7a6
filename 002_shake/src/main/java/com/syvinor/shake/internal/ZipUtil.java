/*
 * Packs a list of files into one zip archive, naming each entry by the part of its path after the
 * last "/" and copying the data through a 2048-byte buffer. An IOException from any step ends the
 * whole call and is rethrown unchecked through sneakyThrow.
 */
package com.syvinor.shake.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtil {

    public static void zipFiles(String[] files, String zipFile) {
        try {
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
                final int BUFFER = 2048;

                byte[] data = new byte[BUFFER];

                for (String file : files) {
                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER)) {
                        // Two paths with the same last segment produce the same entry name, which
                        // ZipOutputStream rejects with a ZipException, ending the call.
                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);

                        int count;
                        while ((count = in.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // rethrown without declaring the checked exception
            throw ZipUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler demands no throws
     * clause, while the erased cast lets the original IOException through unchanged; the return
     * type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
