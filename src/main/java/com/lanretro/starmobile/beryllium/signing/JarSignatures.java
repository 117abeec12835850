/*
 * Reads signing data directly from an archive opened as a ZipFile. getManifestDigests hashes each
 * META-INF .SF entry with SHA-256, and getCombinedDigest folds those hashes into one value.
 * getCertificatePublicKeys parses the certificates in META-INF .RSA and .DSA entries into encoded
 * public keys. Entry names are matched case-insensitively by prefix and suffix only, so paths
 * nested deeper under META-INF also match.
 */
package com.lanretro.starmobile.beryllium.signing;

import java.util.zip.ZipFile;
import java.util.zip.ZipEntry;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class JarSignatures {

    public static List getManifestDigests(ZipFile zipFile) throws IOException, NoSuchAlgorithmException {

        // iterate over all .SF files, get their digests
        Enumeration entries = zipFile.entries();

        ArrayList<ZipEntry> metaIFEntries = new ArrayList<ZipEntry>();
        while (entries.hasMoreElements()) {

            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.isDirectory()) {
                continue;
            }

            // SF files are stored in the META-INF/ directory (of jar)
            String name = entry.getName();
            // For example, META-INF/CERT.SF and meta-inf/cert.sf both match, while
            // META-INF/CERT.SF.bak does not.
            if (name.regionMatches(true, 0, "meta-inf/", 0, "meta-inf/".length())
                    && name.length() > ".sf".length()
                    && name.regionMatches(true, name.length() - ".sf".length(), ".sf", 0, ".sf".length())) {
                metaIFEntries.add(entry);
            }
        }

        // One digest per .SF file, in zip entry order; an archive without any yields an empty
        // list.
        List res = new ArrayList(metaIFEntries.size());
        for(ZipEntry e: metaIFEntries) {
            InputStream stream = null;
            InputStream sfFile = null;
            try {
                sfFile = zipFile.getInputStream(e);
                stream = new BufferedInputStream(sfFile);
                res.add(sha256OfStream(stream));
            } finally {
                // Closing the buffered wrapper also closes sfFile. The second quiet close covers
                // the case where the wrapper was never created.
                FileUtils.closeQuietly(stream);
                FileUtils.closeQuietly(sfFile);
            }
        }
        return res;
    }

    /**
     * Stops when read returns -1 at end of stream; digest() then returns the 32-byte SHA-256.
     */
    private static byte[] sha256OfStream(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = FileUtils.newSha256Digest();
        byte[] buffer = new byte[8192];
        int count = in.read(buffer);
        while(count > 0) {
            md.update(buffer, 0, count);
            count = in.read(buffer);
        }
        return md.digest();
    }

    public static List getCertificatePublicKeys(ZipFile zipFile) throws CertificateException {

        List foundEntries = Arrays.asList(new String[]{".rsa", ".dsa"});
        Enumeration entries = zipFile.entries();

        ArrayList matchingEntries = new ArrayList();

        while(entries.hasMoreElements()) {

            ZipEntry entry = (ZipEntry)entries.nextElement();

            if(!entry.isDirectory()) {

                String name = entry.getName();

                if(name.regionMatches(true, 0, "meta-inf/", 0, "meta-inf/".length())) {

                    Iterator keyType= foundEntries.iterator();

                    while(keyType.hasNext()) {

                        String key = (String)keyType.next();

                        // Each suffix is tested separately. No name can end in both .rsa and .dsa,
                        // so an entry is added at most once.
                        if(name.length() > key.length() && name.regionMatches(true, name.length() - key.length(), key, 0, key.length())) {
                            matchingEntries.add(entry);
                        }
                    }
                }
            }
        }

        // Errors are recorded instead of thrown, so one unreadable entry does not stop the others.
        // Only the last exception is kept.
        boolean ioException = false;
        boolean certException = false;
        Exception exception = null;

        List signingKeys = new ArrayList(matchingEntries.size());
        Iterator matchingEntryIterator = matchingEntries.iterator();

        while(matchingEntryIterator.hasNext()) {

            ZipEntry entry = (ZipEntry)matchingEntryIterator.next();
            InputStream certFile = null;
            BufferedInputStream certBuffer = null;

            try {

                certFile = zipFile.getInputStream(entry);
                certBuffer = new BufferedInputStream(certFile);
                // An X.509 CertificateFactory reads a PKCS#7 block or a sequence of certificates,
                // so one entry can contribute several keys.
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                Iterator iter = factory.generateCertificates(certBuffer).iterator();

                while(iter.hasNext()) {
                    X509Certificate cert = (X509Certificate)iter.next();
                    signingKeys.add(cert.getPublicKey().getEncoded());
                }
            } catch (IOException ioe) {
                ioException = true;
                exception = ioe;
            } catch (CertificateException ce) {
                certException = true;
                exception = ce;
            } finally {

                FileUtils.closeQuietly(certBuffer);
                FileUtils.closeQuietly(certFile);
            }
        }

        // failures only matter when no key could be read at all
        if(signingKeys.isEmpty()) {
            // The IOException is rethrown through sneakyThrow because the method declares only
            // CertificateException.
            if(ioException) {
                throw sneakyThrow((IOException)exception);
            }

            if(certException) {
                throw (CertificateException)exception;
            }
        }

        // With no matching entries the list is empty and nothing is thrown.
        return signingKeys;
    }

    /**
     * Returns null when there are no .SF files and the lone digest unchanged when there is one.
     * Otherwise it returns SHA-256 over the distinct digests, concatenated in ByteArrayComparator
     * order.
     */
    public static byte[] getCombinedDigest(ZipFile zipFile) throws IOException, NoSuchAlgorithmException {

        List<byte[]> digests = getManifestDigests(zipFile);
        MessageDigest digest = FileUtils.newSha256Digest();

        final byte[] out;

        if(digests.isEmpty()) {
            out = null;
        } else if(digests.size() == 1) {
            out = digests.get(0);
        } else {
            // The TreeSet both sorts and drops duplicates. Two .SF files with identical content
            // collapse to one, and that digest is returned unhashed, as in the single-file case.
            TreeSet<byte[]> sortedDigests = new TreeSet(new ByteArrayComparator());
            sortedDigests.addAll(digests);
            if(sortedDigests.size() == 1) {
                out = sortedDigests.first();
            } else {
                digest.reset();
                Iterator sortedIterator = sortedDigests.iterator();
                while(sortedIterator.hasNext()) {
                    byte[] entry = (byte[])sortedIterator.next();
                    digest.update(entry);
                }
                out = digest.digest();
            }
        }

        return out;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Lets the IOException escape a method that declares only CertificateException.
        throw (T) thrown;
    }
}
