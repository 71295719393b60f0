package ext.recovery.control;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters files by extension (.prop)
 */

final class PropFileFilter implements FileFilter {
	/**
	 * Matching is case-sensitive, so a file ending in ".PROP" is rejected.
	 */
	public final boolean accept(File theFile) {
		return theFile.getName().endsWith(".prop");
	}
}
