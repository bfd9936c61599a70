/*
 * File helpers for copying assets and files, hashing a file with MD5, and extracting one named
 * entry from a zip. Every copy goes through the shared write loop with an 8 KB buffer.
 * copyAssetsFile and copy log an IOException and swallow it, while getFileMD5 and upZipFile throw
 * to their callers.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Copies an asset to dirPath/fileName, creating the directory first.
     */
    public static void copyAssetsFile(Context context, String assetName, String dirPath, String fileName) {
        // mkdirs returns false when the directory already exists, and that result is ignored. If
        // the directory truly could not be made, opening the output file below fails instead.
        new File(dirPath).mkdirs();
        // try-with-resources closes both streams even when write throws partway.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
            write(in, out);
        } catch (IOException e) {
            Log.e(TAG, "copy asset " + assetName + " failed", e);
        }
    }

    /**
     * Lower-case hex MD5 of the file's bytes.
     */
    public static String getFileMD5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Only the n bytes actually read are hashed, because the last read may fill just
                // part of the buffer.
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x pads each byte to two digits and formats negative bytes unsigned, so 0x0a gives
            // "0a" and -1 gives "ff". The result is always 32 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Extracts the entry named entryName from the zip into folderPath (same name); 0 when written,
     * 1 when the zip has no such entry.
     */
    public static int upZipFile(File zipFile, String folderPath, String entryName) throws IOException {
        new File(folderPath).mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // The entry name must match exactly, including any folder path inside the zip.
                // Directory entries are skipped.
                if (!entry.isDirectory() && entry.getName().equals(entryName)) {
                    // entryName is used as the path under folderPath, so an entry inside zip
                    // folders needs those subfolders to exist already.
                    try (OutputStream out = new FileOutputStream(new File(folderPath, entryName))) {
                        write(zip, out);
                    }
                    // Returns on the first match; any later entry with the same name is never
                    // read.
                    return 0;
                }
            }
        }
        // Reached only after the whole zip has been scanned without a match.
        return 1;
    }

    public static boolean delFile(String path) {
        // Returns false when the file is missing or cannot be removed; File.delete also refuses
        // non-empty directories.
        return new File(path).delete();
    }

    public static boolean copy(String fromPath, String toPath) {
        try (InputStream in = new FileInputStream(fromPath);
             OutputStream out = new FileOutputStream(toPath)) {
            write(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + fromPath + " failed", e);
            // On failure, the destination file may be left partly written.
            return false;
        }
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, which ends the loop.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
