/*
 * Sorts a query's files before any network request. load numbers each FileInfo, and enrich fills
 * in its file SHA-256, package name and signer keys from what the caller gave, from its
 * PackageInfo or from the APK on disk. lookUp then checks BerylliumDatabase for a stored,
 * unexpired reputation. Each file lands in one of three lists: localReputations with result code 6
 * when it can't be queried, cachedReputations with code 1 when the database answers, or
 * uncachedFileInfos when it must go to the server. Every record carries the file's 1-based input
 * position so answers can later be put back in input order; the lists grow across load calls until
 * release empties them.
 */
package com.lanretro.starmobile.beryllium;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanretro.starmobile.beryllium.data.records.BinaryRecord;
import com.lanretro.starmobile.beryllium.data.records.HexRecord;
import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.executor.FormatVersions;
import com.lanretro.starmobile.beryllium.reputation.ReputationCacher;
import com.lanretro.starmobile.beryllium.signing.FileUtils;
import com.lanretro.starmobile.beryllium.signing.JarSignatures;
import com.lanretro.starmobile.beryllium.signing.SignatureKeys;

import java.security.GeneralSecurityException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Enriches the files of a query (file sha2, package name, signer keys) and sorts them into those
 * that can't be queried, those answered by the local cache and those to send to the server.
 */
public class LocalReputationCache {

    /**
     * Filled only by lookUp, so a direct call to enrich that finds a cached row also adds here.
     */
    private List cachedReputations = new ArrayList();
    private List uncachedFileInfos = new ArrayList();
    private List localReputations = new ArrayList();

    /**
     * Numbers the files by their position in the input, from 1, and enriches each.
     */
    public void load(FileReputationInput input, Context context) {
        // Pre-incremented below, so the first file gets index 1; the index stays on the
        // FileInfoRecord for the later answers to reuse.
        int index = 0;
        for (Object file : input.getFileInfos()) {
            // Every FileInfo must be a FileInfoRecord, or the cast throws ClassCastException and
            // the remaining files are left unnumbered.
            FileInfoRecord fileInfo = (FileInfoRecord) file;
            fileInfo.setIndex(++index);
            CacheState state = enrich(fileInfo, context);
            // CACHED needs no branch here because lookUp has already added that file's reputation
            // to cachedReputations.
            if (state == CacheState.UNSUPPORTED) {
                localReputations.add(createReputation(index, fileInfo, 6));
            } else if (state == CacheState.NEW) {
                uncachedFileInfos.add(fileInfo);
            }
        }
    }

    /**
     * Fills keys 2, 4 and 5 where they are missing, then looks the file up in the cache; a cached
     * reputation is added to getCachedReputations().
     */
    public CacheState enrich(FileInfo fileInfo, Context context) {
        PackageInfo packageInfo = (PackageInfo) fileInfo.get(3);
        String path = (String) fileInfo.get(1);
        // Each missing value is taken from the cheapest source first: the caller's own value, then
        // the installed PackageInfo, and the archive only as a last resort.
        if (path == null && packageInfo != null && packageInfo.applicationInfo != null) {
            path = packageInfo.applicationInfo.sourceDir;
        }
        String packageName = (String) fileInfo.get(4);
        if (packageName == null && packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        if (packageName == null && path != null) {
            // getPackageArchiveInfo returns null for a file it can't parse, which leaves
            // packageName null and makes the file UNSUPPORTED below.
            PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
            packageName = archiveInfo == null ? null : archiveInfo.packageName;
        }
        BerylliumDatabase database = BerylliumDatabase.getInstance(context);
        List signerKeys = (List) fileInfo.get(5);
        byte[] fileSha2 = (byte[]) fileInfo.get(2);
        ZipFile archive = null;
        try {
            if (signerKeys == null) {
                signerKeys = SignatureKeys.getSignaturePublicKeys(packageInfo, context);
            }
            // The archive is opened only when the signer keys or the SHA-256 are still missing, so
            // a FileInfo that supplies both never touches the file.
            if (path != null && (signerKeys == null || fileSha2 == null)) {
                archive = new ZipFile(path);
            }
            if (signerKeys == null && archive != null) {
                signerKeys = JarSignatures.getCertificatePublicKeys(archive);
            }
            // A file without a package name or without at least one signer key can't be queried.
            if (packageName == null || signerKeys == null || signerKeys.isEmpty()) {
                return CacheState.UNSUPPORTED;
            }
            if (fileSha2 == null && archive != null) {
                // The digest from JarSignatures.getCombinedDigest keys the file-hash table, so the
                // full-file digest is read from disk only the first time a given signed content is
                // seen.
                byte[] sfSha2 = JarSignatures.getCombinedDigest(archive);
                if (sfSha2 == null) {
                    return CacheState.UNSUPPORTED;
                }
                HexRecord fileHash = database.findFileHash(sfSha2);
                if (fileHash != null) {
                    fileSha2 = fileHash.getFullFileSha2Bytes();
                } else {
                    fileSha2 = FileUtils.digestPath(path);
                    fileHash = new HexRecord();
                    fileHash.setSfSha2(sfSha2);
                    fileHash.setFullFileSha2(fileSha2);
                    fileHash.setPackageName(packageName);
                    // The list is copied before its digest is computed, so
                    // FileUtils.computeListDigest works on a separate list from the one written to
                    // key 5.
                    fileHash.setSignerKeySha2(FileUtils.computeListDigest(new ArrayList(signerKeys)));
                    database.insertFileHash(fileHash);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            return CacheState.UNSUPPORTED;
        } finally {
            FileUtils.closeQuietly(archive);
        }
        // lookUp builds its key from the SHA-256, or else from the PackageInfo, so at least one of
        // them is required.
        if (fileSha2 == null && packageInfo == null) {
            return CacheState.UNSUPPORTED;
        }
        // Written back so later stages see the enriched values; key 2 may be null here when only a
        // PackageInfo was available.
        fileInfo.set(2, fileSha2);
        fileInfo.set(4, packageName);
        fileInfo.set(5, signerKeys);
        return lookUp(fileInfo, database, context);
    }

    private CacheState lookUp(FileInfo fileInfo, BerylliumDatabase database, Context context) {
        byte[] fileSha2 = (byte[]) fileInfo.get(2);
        PackageInfo packageInfo = (PackageInfo) fileInfo.get(3);
        // Without a file SHA-256 the key comes from ReputationCacher.generateFakeSha2 over the
        // package name, version name and signer keys, so an installed package can still hit the
        // cache.
        String key = FileUtils.toHex(fileSha2 != null ? fileSha2 : ReputationCacher.generateFakeSha2(
                packageInfo.packageName, packageInfo.versionName, (List<byte[]>) fileInfo.get(5)));
        BinaryRecord row = database.findFileReputation(key);
        if (row == null) {
            return CacheState.NEW;
        }
        long left = row.getExpiration() - System.currentTimeMillis();
        // The return value is unused; the call comes before the static isFormatSupported check.
        FormatVersions.getInstance(context);
        // Rows that have expired, or whose format version is no longer supported, are deleted and
        // the file is sent to the server as NEW.
        if (left <= 0 || !FormatVersions.isFormatSupported(row.getFormatVersion())) {
            database.deleteFileReputation(row);
            return CacheState.NEW;
        }
        FileReputationRecord reputation = new FileReputationRecord();
        reputation.set(1, 1);
        reputation.set(2, fileSha2);
        // Hours left, rounded up, so a row read back at once keeps the time to live it was given.
        reputation.set(3, row.getExpiration() == Long.MAX_VALUE ? 0xFFFF : (int) ((left + 3599999L) / 3600000L));
        reputation.set(4, row.getFormatVersion());
        reputation.set(5, row.getPayload());
        reputation.set(6, fileInfo.get(6));
        reputation.setIndex(((FileInfoRecord) fileInfo).getIndex());
        cachedReputations.add(reputation);
        return CacheState.CACHED;
    }

    /**
     * Sets only the result code, SHA-256 and the caller's object; time to live, format version and
     * data stay unset. load uses it with code 6.
     */
    public static FileReputationRecord createReputation(int index, FileInfoRecord fileInfo, int resultCode) {
        FileReputationRecord reputation = new FileReputationRecord();
        reputation.set(1, resultCode);
        reputation.set(2, fileInfo.get(2));
        reputation.set(6, fileInfo.get(6));
        reputation.setIndex(index);
        return reputation;
    }

    public List getCachedReputations() {
        return cachedReputations;
    }

    public List getUncachedFileInfos() {
        return uncachedFileInfos;
    }

    public List getLocalReputations() {
        return localReputations;
    }

    /**
     * The getters return these same lists, so a caller still holding one sees it emptied.
     */
    public void release() {
        cachedReputations.clear();
        uncachedFileInfos.clear();
        localReputations.clear();
    }
}
