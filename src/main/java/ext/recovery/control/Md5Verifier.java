/*
 * Holds an expected and an actual MD5 hash and compares them. The actual hash comes from a URL's
 * first line, from a local checksum file or from setActualHash. md5OfFile only returns a file's
 * hash without storing it, so the caller must pass that result on before calling matches.
 */
package ext.recovery.control;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Locale;

public final class Md5Verifier {
	private String expectedHash;
	private String actualHash;
	
	public final void setExpectedDigest(final byte[] bytes) {
		expectedHash = toHex(bytes);
	}
	
	public final void setExpectedHash(final String hash) {
		expectedHash = hash;
	}
	
	public final void setActualHash(final String hash) {
		actualHash = hash;
	}
	
	/**
	 * Writes two uppercase hex digits per byte, high nibble first; masking before the shift keeps
	 * negative bytes right, so byte 0xF0 (-16) gives "F0". A null array gives null.
	 */
	private static String toHex(final byte[] bytes) {
		if (bytes != null) {
			final StringBuilder builder = new StringBuilder(
					2 * bytes.length);
			int i = bytes.length;
			for (int k = 0;; k++) {
				if (k >= i)
					return builder.toString();
				final byte b = bytes[k];
				builder.append("0123456789ABCDEF".charAt((0xF0 & b) >> 4))
						.append("0123456789ABCDEF".charAt(b & 0xF));
			}
		}
		return null;
	}
	
	/**
	 * Takes the response's first line as the hash and stores it as the actual hash; if opening,
	 * reading or closing throws an exception, it returns null and the actual hash is left as it
	 * was.
	 */
	public final String fetchRemoteHash(final String url) {
		final String hashCommand = null;
		BufferedReader hashReader = null;
		final String remoteHash;
		
		try {
			final URLConnection dataConnection = new URL(url)
					.openConnection();
			hashReader = new BufferedReader(new InputStreamReader(
					dataConnection.getInputStream()));
			remoteHash = hashReader.readLine();
		} catch(IOException e) {
			if (hashReader != null) {
				try {
					hashReader.close();
					return hashCommand;
				} catch (final Exception hashReaderClose) {
					return hashCommand;
				}
			} else {
			return hashCommand;
			}
		} catch (final Exception e) {
			if (hashReader != null) {
				try {
					hashReader.close();
					return hashCommand;
				} catch (final Exception hashReaderClose) {
					return hashCommand;
				}
			} else {
				return hashCommand;
			}
		} catch (final Error error) {
			try {
				hashReader.close();
			} catch (final Exception hashReaderClose) {
				return hashCommand;
			}
			throw error;
		}
		try {
			hashReader.close();
		} catch (final Exception hashReaderClose) {
			return null;
		}
		actualHash = remoteHash;
		return remoteHash;
	}
	
	public final String readHashFile(final String checksumPath) {
		actualHash = FileHelper.readFirstLine(checksumPath);
		return actualHash;
	}
	
	/**
	 * Reads the file in 8192-byte chunks into the digest and returns uppercase hex, or null on any
	 * exception, such as a missing file.
	 */
	public final String md5OfFile(final String path) {
		byte[] dataBuffer = null;
		try {
			final InputStream fis = new FileInputStream(path);
			final int dataBufferLength = 8192;
			final MessageDigest md5Digester = MessageDigest.getInstance("MD5");
			dataBuffer = new byte[dataBufferLength];
			
			// The count starts at 0, so the first pass adds nothing to the digest before the first
			// read.
			for (int dataReadCount = 0;; dataReadCount = fis
					.read(dataBuffer, 0, dataBufferLength)) {
				if (dataReadCount == -1) {
					break;
				}
				md5Digester.update(dataBuffer, 0, dataReadCount);
			}
			
			fis.close();
			return toHex(md5Digester.digest());
		} catch (final Exception exception) {
		}
		return null;
	}
	
	/**
	 * Case is ignored under a fixed locale, so "AB12" matches "ab12"; both hashes must be set
	 * before this is called.
	 */
	public final boolean matches() {
		return actualHash.toLowerCase(Locale.US).equals(
				expectedHash.toLowerCase(Locale.US));
	}
	
	public final String getActualHash() {
		return actualHash;
	}
}
