/*
 * Holds one listing row in private fields that the constructor fills and that have no setters.
 * Getters expose the fields, and a second set of accessors reads the same fields under backup
 * names. Entries sort newest first by timestamp.
 */
package ext.recovery.control;

/**
 * Class for extension update entries
 */
public final class UpdateEntry implements Comparable {

	private String title;
	private String date;
	private String url;
	private String controlUrl;
	private String sourceId;
	private boolean critical;
	private boolean silent;
	private boolean testing;
	private boolean autoUpdate;
	private boolean enabled;
	private boolean hidden;
	private boolean forced;
	private boolean mandatory;
	private String notes;
	/**
	 * Sort key for compareTo; no getter returns it.
	 */
	private long timestamp;

	/**
	 * Implements the Comparable.compareTo() method
	 */
	public final int compareTo(Object other) {
		// Throws ClassCastException if other is not an UpdateEntry.
		UpdateEntry otherEntry = (UpdateEntry) other;

		// Only this entry's title is checked, so comparing from an entry with a null title fails
		// even if the other entry is valid.
		if (title == null)
			throw new IllegalArgumentException();

		// Reversed order: timestamps 200 against 100 give -1, so 200 sorts first, and equal
		// timestamps give 0.
		return (timestamp > otherEntry.timestamp ? -1 : (timestamp < otherEntry.timestamp ? 1 : 0));
	}

	/**
	 * Constructor
	 */
	public UpdateEntry(String sourceId, String title, String date, String url,
			String ctrl, boolean critical, boolean testing, boolean enabled,
			boolean hidden, boolean forced, boolean mandatory, boolean updtr,
			boolean autoupdate, int m_ext_v, int m_dev, int min_ext_b, int max_ext_b,
			boolean silent, String notes, long timestamp) {

		// Parameters come in a different order from the fields, with sourceId first, so positional
		// callers must match the constructor signature exactly.
		this.title = title;
		this.date = date;
		this.url = url;
		this.controlUrl = ctrl;
		this.sourceId = sourceId;
		this.timestamp = timestamp;
		this.critical = critical;
		this.testing = testing;
		this.enabled = enabled;
		this.hidden = hidden;
		this.forced = forced;
		this.mandatory = mandatory;
		this.autoUpdate = autoupdate;
		this.silent = silent;
		this.notes = notes;
	}

	/**
	 * Getters
	 */
	public final String getTitle() {
		return this.title;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final String getUrl() {
		return this.url;
	}

	public final String getControlUrl() {
		return this.controlUrl;
	}

	public final String getDate() {
		return this.date;
	}

	public final boolean isCritical() {
		return this.critical;
	}

	public final boolean isTesting() {
		return this.testing;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final boolean isForced() {
		return this.forced;
	}

	public final boolean isMandatory() {
		return this.mandatory;
	}

	public final boolean isSilent() {
		return this.silent;
	}

	public final String getNotes() {
		return this.notes;
	}

	public final boolean isAutoUpdate() {
		return this.autoUpdate;
	}

	public final String getSourceId() {
		return this.sourceId;
	}

	/**
	 * The names BackupChooser reads, by constructor position: a backup row keeps its folder name
	 * in title, its path in url, its partitions in the flags and its fs types in notes.
	 */
	public final String getName() {
		return this.title;
	}

	public final String getPath() {
		return this.url;
	}

	public final boolean hasBoot() {
		return this.critical;
	}

	public final boolean hasSystem() {
		return this.testing;
	}

	public final boolean hasData() {
		return this.enabled;
	}

	public final boolean hasCache() {
		return this.hidden;
	}

	public final boolean hasSdExt() {
		return this.forced;
	}

	public final boolean hasSdExt2() {
		return this.mandatory;
	}

	public final boolean hasWimax() {
		return this.autoUpdate;
	}

	public final boolean isTar() {
		return this.silent;
	}

	public final String getFsTypes() {
		return this.notes;
	}

}
