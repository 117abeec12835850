/*
 * Static helpers for hex conversion, SHA-256 hashing, quiet closing, recursive deletion and file
 * copying. The list digests sort their input in place with ByteArrayComparator before hashing, so
 * the same set of arrays gives the same digest whatever order the list held. File hashing runs
 * from digestPath through digestFile to digestStream. Checked exceptions on that path are rethrown
 * without being declared, through sneakyThrow.
 */
package com.lanretro.starmobile.beryllium.signing;

import android.util.Log;

import java.util.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class FileUtils {

    static private final char[] HEX_DIGITS = {
        '0','1','2','3','4','5', '6','7','8','9','a','b','c','d','e','f'
    };

    private FileUtils() {}

    static public String toHex(byte[] input) {

        if (input == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();

        for (byte b : input) {
            // High nibble comes first. For byte 0xA5 (-91), (b & 0xf0) is 0xa0 and >>> 4 gives
            // index 10, so 'a'; the low nibble gives 5, producing "a5". Masking before the shift
            // drops the sign-extended bits.
            buffer.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
            buffer.append(HEX_DIGITS[b & 0xf]);
        }
        return buffer.toString();
    }

    static public byte[] hexToBytes(String str) {
        return parseHex(str);
    }

    static public byte[] parseHex(String hex) {

        // Null or odd-length input returns null instead of throwing.
        if( hex==null || hex.length()%2 != 0 ) {
            return null;
        }

        try {

            byte[] bytes = new byte[hex.length()/2];

            for( int i = 0; i < hex.length(); i+=2 ) {
                // base-16 value of two digits
                Short dec = Short.valueOf(hex.substring(i, i+2), 16);
                // Short accepts the full 0..0xff range, and byteValue keeps the low 8 bits, so
                // "ff" parses as 255 and is stored as -1.
                bytes[i/2] = dec.byteValue();
            }

            return bytes;

        } catch (NumberFormatException ex) {
            // A single non-hex pair makes the whole result null.
            return null;
        }
    }

    static public MessageDigest newSha256Digest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256");
    }

    static public void closeQuietly(ZipFile zipFile) {

        // Null is ignored and any close failure is swallowed, so this can sit in a finally block
        // without masking an exception already in flight.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    static public void closeQuietly(Closeable closeable) {

        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Children are deleted depth-first before the directory itself, because a non-empty directory
     * cannot be deleted. A failed delete throws only if the path still exists, so a file that
     * vanished in the meantime is not an error.
     */
    static public void deleteRecursively(File path) throws IOException {

        if(path != null && path.exists()) {

            File[] children;

            if(path.isDirectory()) {
                children = path.listFiles();

                for(int i = 0; i < children.length; ++i) {
                    deleteRecursively(children[i]);
                }
            }

            if(!(path.delete())) {
                if(path.exists()) {
                    throw new IOException("failed to delete file: " + path.getAbsolutePath());
                }
            }
        }
    }

    static public void copyFile(File sourcePath, File targetPath) throws IOException {

        // createNewFile returns false when the target already exists. That is accepted as long as
        // the target is a regular file, which FileOutputStream then truncates.
        if(!(targetPath.createNewFile()) && !(targetPath.isFile())) {
            throw new IOException("failed to create file: " + targetPath.getAbsolutePath());
        }

        InputStream is = null;
        OutputStream os = null;

        try {
            is = new FileInputStream(sourcePath);
            os = new FileOutputStream(targetPath);
            copyStream(is, os);
        } finally {
            // Both closes are quiet, so an exception from copyStream is the one that propagates.
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    /**
     * skip may skip fewer bytes than asked, hence the loop. When skip returns 0, a one-byte read
     * tells end of stream apart from a stream that just won't skip right now. At end of stream it
     * returns silently, with bytes still unskipped.
     */
    static public void skipFully(InputStream stream, long byteCount) throws IOException {

        while (byteCount > 0) {

            long bytesSkipped = stream.skip(byteCount);

            if (bytesSkipped > 0L) {
                byteCount -= bytesSkipped;
            } else if (bytesSkipped == 0L) {
                if (stream.read() == -1) {
                    return;
                }
                --byteCount;
            } else {
                throw new IOException("skip() returned a negative value - this should never happen");
            }
        }
    }

    static private void copyStream(InputStream in, OutputStream out) throws IOException {

        // copy until end of input
        byte[] buffer = new byte[8196];
        // read returns -1 only at end of input; each chunk is written with its actual size, so a
        // short final read copies no stale buffer bytes.
        for (int size; (size = in.read(buffer)) != -1;) {
            out.write(buffer, 0, size);
        }
        out.flush();
    }

    static private byte[] digestStream(InputStream is, MessageDigest md) throws IOException {
        byte[] buffer = new byte[8196];

        int len = is.read(buffer);
        // Hashing stops once read returns -1. digest() finalizes the hash and also resets md.
        while (len > 0) {
            md.update(buffer, 0, len);
            len = is.read(buffer);
        }

        return md.digest();
    }

    static public byte[] computeIdentityDigest(String pkgName, String versionName, List resources)
        throws NoSuchAlgorithmException
    {
        MessageDigest md = FileUtils.newSha256Digest();

        try {
            // Lowercasing with Locale.ENGLISH keeps the bytes independent of the device locale,
            // for example under Turkish dotless-i rules.
            md.update(pkgName.toLowerCase(Locale.ENGLISH).getBytes("UTF-8"));
            md.update(versionName.toLowerCase(Locale.ENGLISH).getBytes("UTF-8"));
        } catch(UnsupportedEncodingException uce) {
            // Java platforms must support UTF-8, so this catch only satisfies the checked
            // exception.
            Log.w("AndroidCommon", uce.getMessage());
        }

        // Sorts the caller's list in place, so the caller sees the new order. The list must be
        // mutable and hold only byte arrays.
        Collections.sort(resources, new ByteArrayComparator());
        byte[] resource;

        // md.update sits in the for-update clause, so it runs after each next() assigns resource;
        // every element is hashed once, in sorted order.
        for(Iterator resourceIterator = resources.iterator(); resourceIterator.hasNext(); md.update(resource)) {
            resource = (byte[])resourceIterator.next();
        }

        return md.digest();
    }

    static public byte[] computeListDigest(List items) throws NoSuchAlgorithmException {

        MessageDigest md = FileUtils.newSha256Digest();
        Collections.sort(items, new ByteArrayComparator());
        byte[] item;

        for(Iterator itemIterator = items.iterator(); itemIterator.hasNext(); md.update(item)) {
            item = (byte[])itemIterator.next();
        }

        return md.digest();
    }

    /**
     * Reads the bytes as a big-endian long. Fewer than 8 bytes makes getLong throw
     * BufferUnderflowException, and more than 8 makes put throw BufferOverflowException.
     */
    static public long toLong(byte[] bytes) {

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put(bytes);
        ((Buffer) buffer).flip();

        return buffer.getLong();
    }

    /**
     * An unreadable or missing file surfaces as an IOException through sneakyThrow, so digestPath
     * callers have no checked exception to declare.
     */
    static private byte[] digestFile(File file) {

        InputStream fis = null;
        InputStream is = null;

        try {
            MessageDigest md = newSha256Digest();
            fis = new FileInputStream(file);
            is = new BufferedInputStream(fis, 8196);
            return digestStream(is, md);
        } catch (IOException e) {
            throw sneakyThrow(e);
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        } finally {
            closeQuietly(is);
            closeQuietly(fis);
        }
    }

    static public byte[] digestPath(String objectPath) {
        return digestFile(new File(objectPath));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
