/*
 * Plain holder with getters and setters for one update. It keeps its priority both as text and as
 * the int parsed from that text.
 */
package ext.recovery.control;

/**
 * One update entry: name, version, file, size, priority, enabled flag and version id.
 */
public final class UpdateInfo {

	private String name;
	private String version;
	private String filename;
	/**
	 * Stays -1 until setIndex is called.
	 */
	private int index = -1;
	private int size;
	/**
	 * Starts at 0, matching priorityText "0"; only setPriorityText changes either of them.
	 */
	private int priority = 0;
	/**
	 * A new entry is enabled until setEnabled(false) is called.
	 */
	private boolean enabled = true;
	private String priorityText = "0";
	private String versionId;

	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getVersion() {
		return this.version;
	}

	public final void setVersion(final String version) {
		this.version = version;
	}

	public final String getFilename() {
		return this.filename;
	}

	public final void setFilename(final String filename) {
		this.filename = filename;
	}

	public final int getIndex() {
		return this.index;
	}

	public final int getSize() {
		return this.size;
	}

	public final void setIndex(final int index) {
		this.index = index;
	}

	public final void setSize(final int size) {
		this.size = size;
	}

	public final int getPriority() {
		return priority;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final String getPriorityText() {
		return priorityText;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setPriorityText(String priorityText) {
		this.priorityText = priorityText;
		// The text is stored before parsing, so text that is not an int throws
		// NumberFormatException with priorityText updated and priority unchanged; e.g. "2" gives
		// priority 2.
		priority = Integer.parseInt(priorityText);
		switch (priority) {
		case -1:
			break;
		case 0:
			break;
		case 1:
			break;
		}
	}

	public final String getVersionId() {
		return versionId;
	}

	public final void setVersionId(String versionId) {
		this.versionId = versionId;
	}
}
