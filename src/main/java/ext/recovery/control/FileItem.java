package ext.recovery.control;

/**
 * One row of the file choosers: the shown name and details, and the file's path. Rows sort by
 * name.
 */
final class FileItem implements Comparable<FileItem> {

	private final String name;
	private final String details;
	private final String path;

	/**
	 * name must not be null, because compareTo calls compareToIgnoreCase on it.
	 */
	FileItem(String name, String details, String path) {
		this.name = name;
		this.details = details;
		this.path = path;
	}

	public final CharSequence getName() {
		return name;
	}

	public final CharSequence getDetails() {
		return details;
	}

	public final String getPath() {
		return path;
	}

	@Override
	public final int compareTo(FileItem other) {
		// The comparison ignores case, so "a" sorts before "B", and names differing only in case
		// compare equal.
		return name.compareToIgnoreCase(other.name);
	}
}
