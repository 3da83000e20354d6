/*
 * File helpers for the camera: deleting a path and copying one file to another.
 */
package com.privetor.customcamera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static boolean deleteFile(String path) {
        // False for a null path as well as for a failed delete.
        return path != null && new File(path).delete();
    }

    /**
     * Copies a file, making the target's folder. 0 when done, -1 when it failed.
     */
    public static int copyFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            // The result of mkdirs is ignored; if the folder still can't be made, opening the
            // output stream throws and -1 is returned.
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at end of file, which ends the loop; try-with-resources closes both
            // streams either way.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
