/*
 * Holds a name and path and creates that directory, with any missing parents, unless it already is
 * one; a failed mkdirs goes unreported.
 */
package ext.recovery.control;

import java.io.File;

public class ManagedDirectory {

	protected String name;
	protected String path;
	
	public ManagedDirectory(String name, String path) {
		this.name = name;
		this.path = path;

		final File f = new File(this.path + "");
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
