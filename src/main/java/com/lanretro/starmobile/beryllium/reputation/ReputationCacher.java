/*
 * Stores reputation results from a query into the local database. cacheReputations walks each
 * reputation held by the DAO and looks up the input file info with the same index through
 * findFileSha2. When a sha2 is found, it is written into the reputation and used as the digest of
 * a new binary record. When the file info has no sha2, one is derived by generateFakeSha2 from
 * package name, version name and signer cert hashes. Each stored reputation also sets the latest
 * queried format version.
 */
package com.lanretro.starmobile.beryllium.reputation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.FileInfo;
import com.lanretro.starmobile.beryllium.FileInfoRecord;
import com.lanretro.starmobile.beryllium.FileReputation;
import com.lanretro.starmobile.beryllium.FileReputationDao;
import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.beryllium.FileReputationRecord;
import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.data.records.BinaryRecord;
import com.lanretro.starmobile.beryllium.executor.FormatVersions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Cache reputation results to local cache
 */
public final class ReputationCacher {
    private static final String TAG = ReputationCacher.class.getSimpleName();

    private ReputationCacher() {
    }

    /**
     * Reputations whose index matches no file info, or whose sha2 cannot be produced, are skipped
     * without being cached.
     */
    public static void cacheReputations(FileReputationInput fileInput, FileReputationDao reputationDao,
            Context context) {
        List<FileReputation> reputationList =
                reputationDao.getResult().getFileReputations();
        for (FileReputation reputation : reputationList) {
            // Find the sha2 of the file info matching this reputation
            int reputationIndex = ((FileReputationRecord) reputation).getIndex();
            byte[] fileSha2 = findFileSha2(fileInput, reputationIndex, context);
            if (fileSha2 != null) {
                // Field 2 of the reputation now holds the same sha2 that keys the stored record.
                reputation.set(2, fileSha2);

                BinaryRecord binaryRecord = new BinaryRecord();
                binaryRecord.setDigest(fileSha2);

                // Field 3 is a lifetime in hours, and values of 0xFFFF or more never expire; for
                // example, 24 gives now plus 86,400,000 ms, computed in long arithmetic through
                // 3600L.
                int responseExpire = (Integer) reputation.get(3);
                long expire = (responseExpire >= 0xFFFF) ?
                        Long.MAX_VALUE :
                        responseExpire * 3600L * 1000L + System.currentTimeMillis();
                binaryRecord.setExpiration(expire);
                binaryRecord.setPayload((byte[]) reputation.get(5));
                binaryRecord.setFormatVersion((Integer) reputation.get(4));
                BerylliumDatabase.getInstance(context).insertFileReputation(binaryRecord);

                // Field 4 is used both as the record's format version and as the latest queried
                // version.
                FormatVersions.getInstance(context);
                FormatVersions.setLatestQueriedVersion(
                        (Integer) reputation.get(4));
            }
        }
    }

    /**
     * Uses the first file info whose index matches. If its field 2 is null, a sha2 is generated
     * from its package data instead. If generation throws BerylliumException, later file infos are
     * still tried. Returns null when nothing matches or when SHA-256 is unavailable.
     */
    private static byte[] findFileSha2(FileReputationInput fileInput, int reputationIndex, Context context) {
        for (FileInfo fileInfo : fileInput.getFileInfos()) {
            int fileInfoIndex = ((FileInfoRecord) fileInfo).getIndex();
            if (fileInfoIndex == reputationIndex) {
                // use file sha2
                if (fileInfo.get(2) != null) {
                    return (byte[]) fileInfo.get(2);
                }

                // use fake file sha2
                try {
                    // Field 3 must hold a PackageInfo and field 5 a list of signer cert hashes.
                    PackageInfo packageInfo = (PackageInfo) fileInfo.get(3);
                    byte[] fakeSha2 = generateFakeSha2(packageInfo.packageName, packageInfo.versionName,
                            (List<byte[]>) fileInfo.get(5));
                    return fakeSha2;
                } catch (BerylliumException exception) {
                    Log.w(TAG, "Exception when generating fake file sha2 to cache reputation: " +
                            exception.getMessage());
                }
            }
        }
        return null;
    }

	/**
	 * Generate fake file sha2 from package name, version name and signer cert hashes
	 */
    public static byte[] generateFakeSha2(String packageName, String versionName, List<byte[]> signerCertHashs) {
        try {
            // Null names become empty strings, so a null package and version still give a digest
            // over the cert hashes alone.
            String pkgName = packageName == null ? "" : packageName;
            String verName = versionName == null ? "" : versionName;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // getBytes uses the platform default charset.
            digest.update(pkgName.getBytes());
            digest.update(verName.getBytes());
            // The list must not be null; an empty list hashes only the two names.
            for (byte[] certHash : signerCertHashs) {
                digest.update(certHash);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Digest generation error for fake file_sha2.", e);
            return null;
        }
    }
}
