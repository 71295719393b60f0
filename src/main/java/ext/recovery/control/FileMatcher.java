/*
 * Extracts from a zip archive each file entry whose lower-cased name contains a given substring,
 * writing it flat into a target folder. The archive is read from the inherited name field and
 * output goes to the inherited path folder. The result is true only if at least one entry matched
 * and no exception occurred.
 */
package ext.recovery.control;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileMatcher extends ManagedDirectory {
	private boolean extracted;

	public FileMatcher(String zip, String tmp) {
		super(zip, tmp);
		this.extracted = false;
	}

	public final boolean extractMatching(String substring) {
		FileInputStream fis = null;
		ZipInputStream zis = null;
		// The flag is reset on each call, so an earlier successful run can't make a later one
		// report true.
		extracted = false;

		try {
			fis = new FileInputStream(this.name);
			zis = new ZipInputStream(fis);
			ZipEntry ze = null;

			while ((ze = zis.getNextEntry()) != null) {
				if (!ze.isDirectory()) {
					// Only the entry name is lower-cased (Locale.US), so the substring must
					// already be lower-case: "Boot.IMG" matches "boot" but not "Boot".
					if (ze.getName().toLowerCase(Locale.US).contains(substring)) {
						this.extracted = true;
						byte[] buffer = new byte[1024];
						int length;

						String output;
						// Folder prefixes are stripped, so "system/app/Foo.apk" is written as path
						// + "/Foo.apk"; two matches with the same base name write to the same
						// file, and the later one wins.
						if (ze.getName().lastIndexOf('/') != -1) {
							output = ze.getName().substring(
								ze.getName().lastIndexOf('/') + 1);
						}
						else {
							output = ze.getName();
						}

						FileOutputStream fos = new FileOutputStream(this.path
							+ "/" + output);

						while ((length = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, length);
						}

						zis.closeEntry();
						fos.close();
					}
				}
			}

			zis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any exception returns false, even when some files were already written.
			return false;
		}

		return this.extracted;
	}
}
