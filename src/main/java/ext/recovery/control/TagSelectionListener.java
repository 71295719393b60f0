/*
 * Callback that receives the tag of a clicked row icon, such as test or beta.
 */
package ext.recovery.control;

interface TagSelectionListener {
	void onTagSelected(final String tag);
}
