/*
 * Writes a byte array to a file, creating its directory first, and deletes files or directories
 * through Commons IO.
 */
package bt.xh.com.pritevo.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriter {
    public static void writeBytes(byte[] data, String saveDir, String fileName) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The path is joined by plain concatenation, so saveDir must end with a separator:
            // "/a/b/" and "x.bin" give "/a/b/x.bin", but "/a/b" gives "/a/bx.bin".
            File outputFile = new File(saveDir + fileName);
            fos = new FileOutputStream(outputFile);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it and also closes fos, so the second close has
            // nothing left to do.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteFile(String filePath) throws IOException {
        // forceDelete throws if the path does not exist or cannot be removed, and deletes a
        // directory with all its contents.
        org.apache.commons.io.FileUtils.forceDelete(new File(filePath));
    }
}
