/*
 * Reads one row of revocation keys from a cursor and deletes matching cached reputations. The
 * constructor reads four optional columns and sets a flag bit for each present value. revoke then
 * collects the file sha2 values to delete. Explicit file or digest keys are used directly. Only
 * when neither is present are stored fake sha2 values looked up by package and signer, or by
 * signer alone.
 */
package com.lanretro.starmobile.beryllium.reputation;

import android.content.Context;
import android.database.Cursor;

import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 *  Store filter ids and perform revoke based on these keys. Revoke file hash byte, digest byte, and
 *  can revoke fake file sha2
 */
public final class RevocationFilter {
	private String fileSha2;
	private String digestSha2;
	private String packageName;
	private String signerKeySha2;

	/**
	 * Bit set of present keys; zero means the row carried no usable key.
	 */
	private int flags = 0;

	// Flag bits marking which filter keys are present.
	private final static int F_FILE = (1 << 0);
	private final static int F_DIGEST = (1 << 1);
	private final static int F_PKG = (1 << 2);
	private final static int F_SIGNER = (1 << 3);

	/**
	 * A column missing from the cursor reads as null and leaves its bit cleared.
	 */
	public RevocationFilter(Cursor revokeFilterCursor){
		this.fileSha2 = readColumn(revokeFilterCursor,
				revokeFilterCursor.getColumnIndex("FILE_SHA2"));
		if(isPresent(this.fileSha2)) {
			flags |= F_FILE;
		}
		else {
			flags &= ~F_FILE;
		}

		this.digestSha2 = readColumn(revokeFilterCursor,
				revokeFilterCursor.getColumnIndex("DIGEST_SHA2"));
		if(isPresent(this.digestSha2)) {
			flags |= F_DIGEST;
		}
		else {
			flags &= ~F_DIGEST;
		}

		this.packageName = readColumn(revokeFilterCursor,
				revokeFilterCursor.getColumnIndex("PACKAGE_NAME"));
		if(isPresent(this.packageName)) {
			flags |= F_PKG;
		}
		else {
			flags &= ~F_PKG;
		}

		this.signerKeySha2 = readColumn(revokeFilterCursor,
				revokeFilterCursor.getColumnIndex("SIGNER_KEY_SHA2"));
		if(isPresent(this.signerKeySha2)) {
			flags |= F_SIGNER;
		}
		else {
			flags &= ~F_SIGNER;
		}

	}

	private static String readColumn(final Cursor cursor, final int columnIndex){
		// getColumnIndex returns -1 when the cursor has no such column.
		return columnIndex == -1 ? null : cursor.getString(columnIndex);
	}

	private boolean hasFlag(final int flag){
		return (flags & flag) == flag;
	}

	private static boolean isPresent(final String string){
		// "*" counts as absent, like null or empty.
		return string != null && string.length() != 0 && !string.equals("*");
	}

	public final void revoke(final Context context){
		// With no key present, the method counts the stored hashes and returns without deleting
		// anything.
		if(this.isEmpty()){
			final String message = "Revoke all, " + BerylliumDatabase.getInstance(context).findAllFileHashes().size()
					+ " rows affected";
			return;

		}
		String category = null;
		List<String> fileSha2s = new ArrayList<>();
		if (hasFlag(F_FILE)) {
			category = "file sha2";
			fileSha2s.add(this.fileSha2);
		}
		if (hasFlag(F_DIGEST)) {
			category = "file sha2";
			fileSha2s.add(this.digestSha2);
		}

		// A package without a signer matches neither branch, so an empty list is passed to the
		// delete.
		if(category == null){
			if(hasFlag(F_PKG) && hasFlag(F_SIGNER)) {
				fileSha2s.addAll(BerylliumDatabase.getInstance(context)
						.findByPackageAndSigner(packageName, signerKeySha2));
				category = "fake file sha2";
			} else if (hasFlag(F_SIGNER)) {
				fileSha2s.addAll(BerylliumDatabase.getInstance(context)
						.findBySignerKey(signerKeySha2));
				category = "fake file sha2";
			}
		}

		BerylliumDatabase.getInstance(context)
				.deleteFileReputations(fileSha2s);

	}

	public final boolean isEmpty(){
		return this.flags == 0;
	}
}
