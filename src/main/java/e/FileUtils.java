/*
 * Builds file paths inside a directory, reports how many bytes exist for a file or its ".temp"
 * partial copy, and writes downloaded chunks at a byte offset. Both path helpers first delete any
 * plain file sitting at the directory path and create the directory if it is missing.
 * getFileLength checks the finished file before the temp one.
 */
package e;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    public static File getTempFile(String tempDir, String fileName) {

        File dir = new File(tempDir);

        // A plain file at the directory path is deleted so that mkdirs can create the directory in
        // its place.
        if (dir.isFile()) {
            dir.delete();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, fileName + ".temp");
    }

    public static void writeChunk(RandomAccessFile raf, byte[] buf, int offsetDownloaded,
                                  int downloadLength, String md5) throws IOException {
        try {
            raf.seek(offsetDownloaded);
            raf.write(buf, 0, downloadLength);
        } catch (Throwable e) {
            throw e;
        }

    }

    public static long getFileLength(String dir, String fileName) {


        File movieFile = FileUtils.getFileInDir(dir, fileName);

        // The finished file wins. If both "a" and "a.temp" exist, this returns the length of "a".
        // If neither exists, it returns 0.
        if (movieFile.exists()) {
            return movieFile.length();
        }

        File tempFile = FileUtils.getTempFile(dir, fileName);
        if (tempFile.exists()) {
            return tempFile.length();
        }

        return 0;
    }

    public static File getFileInDir(String tempDir, String fileName) {

        File dir = new File(tempDir);

        if (dir.isFile()) {
            dir.delete();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, fileName);
    }
}
