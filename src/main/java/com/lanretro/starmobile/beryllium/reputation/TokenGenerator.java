/*
 * Builds a 64-byte token from a seed of at least 64 bytes. The first 32 bytes are a copy of the
 * seed stamped with a counter and the current time. The last 32 bytes are a SHA-256 digest over
 * the stamped bytes and the seed's upper half.
 */
package com.lanretro.starmobile.beryllium.reputation;

import com.lanretro.starmobile.beryllium.BerylliumException;
import com.lanretro.starmobile.beryllium.signing.FileUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class TokenGenerator {
	
	
	private byte[] seed;
	
	/**
	 * Static, so every instance shares and advances one counter; a short wraps to negative after
	 * 32767.
	 */
	private static short counter = 0;
	
	public TokenGenerator(byte[] seed){
		this.seed = seed; 
	}
	
	public final byte[] generate() {
		if (seed == null) {
			throw new BerylliumException("kitten genneration logic is going to use null initial token", 4);
		}
		
		// Timestamp in seconds, in little endian
		final int ts = (int) (System.currentTimeMillis()/1000);
		final byte[] tsBytes = new byte[]{(byte)ts, (byte)(ts>>8), (byte)(ts>>16), (byte)(ts>>>24)};
		
		final byte[] retval = new byte[64];
		final byte[] kitten0 = seed.clone();
		
		// Evaluates to 64, so any seed shorter than 64 bytes is rejected.
		final int requestLength = Math.max(retval.length, 32 + 32 - 15);

		// Index check for the minimum array.
		if (seed.length < requestLength || kitten0.length < seed.length) {// This
																			// case
																			// should
																			// never
																			// happen.
			throw new BerylliumException("kitten genneration logic is going to access " + requestLength
					+ " bytes from array with length " + kitten0.length, 4);
		}
		// Override different parts of the token with the counter.
		counter++;
		// Bytes 2–3 take the counter low byte first, and bytes 4–7 take the seconds timestamp.
		kitten0[2] = (byte) (counter);
		kitten0[3] = (byte) (counter >> 8 & 0xff);
		
		for(int i = 0; i < tsBytes.length; i++){
			kitten0[i + 4] = tsBytes[i];
		}
		
		// generate digest.
		final int mixedLength = 6 + 32 + 17;
		// Data extent can not go beyond mixedLength.
		final byte[] mixedKitten = new byte[mixedLength];
		// Digest input is stamped bytes 2–7, then seed bytes 32–63, then seed bytes 32–48 again,
		// 55 bytes in total.
		System.arraycopy(kitten0, 2, mixedKitten, 0, 6);
		System.arraycopy(this.seed, 32, mixedKitten, 6, 32);
		System.arraycopy(this.seed, 32, mixedKitten, 6 + 32, 17);
		MessageDigest sha256;
		try {
			sha256 = FileUtils.newSha256Digest();
		} catch (NoSuchAlgorithmException e) {
			throw new BerylliumException("Exception to calculate sha256 of token for " + e.getMessage(), 4);
		}
		sha256.update(mixedKitten);
		final byte[] digest = sha256.digest();
		// Combine kitten0 & digest.
		System.arraycopy(kitten0, 0, retval, 0, 32);
		System.arraycopy(digest, 0, retval, 32, 32);
		return retval;
		
	}
}
