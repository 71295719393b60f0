package ext.recovery.control;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills a build tab's list from the listing: one row for each section of a listed version (its
 * release, build "0", and any testing build for this device), newest version first as listed.
 */
public final class BuildListFiller {

	/**
	 * index is the sign of installed version against the row's version (0 = installed, below 0 =
	 * newer than installed, above 0 = older); size is the same for the installed build number
	 * against the row's build, which the list uses for testing rows of the installed version.
	 */
	public final void fillBuildList(final ItemListController list, final String latestBuild,
			final String unused1, final ArrayList updates, final String unused2,
			final ArrayList sections, final String extVersion, final String extBuild) {
		// The outer loop keeps the listing's version order; each version gets every matching
		// section, in section order.
		for (int i = 0; i < updates.size(); i++) {
			final String version = (String) updates.get(i);
			for (int j = 0; j < sections.size(); j++) {
				final HashMap section = (HashMap) sections.get(j);
				// A section whose version is not listed adds no row.
				if (!version.equalsIgnoreCase((String) section.get("version"))) {
					continue;
				}
				final String build = (String) section.get("build");

				String name = (String) section.get("name");
				if (name == null || name.length() == 0) {
					name = ExtManager.getVersionName(version);
				}

				// e.g. "Latest, released 2013-02-03, 312 downloads"
				String details = "";
				if (version.equalsIgnoreCase(latestBuild)) {
					details = list.activity.getString(R.string.browser_build_latest);
				}
				final String date = (String) section.get("date");
				if (date != null && date.length() > 0) {
					details += (details.length() > 0 ? ", " : "") + list.activity.getString(R.string.browser_build_date, date);
				}
				final String downloads = (String) section.get("num_downloads");
				if (downloads != null && downloads.length() > 0) {
					details += (details.length() > 0 ? ", " : "") + list.activity.getString(R.string.browser_build_downloads, downloads);
				}

				// This is a string comparison, so installed "2.9" against row "2.10" gives 1,
				// because '9' sorts after '1'. extVersion must not be null.
				final int index = Integer.signum(extVersion.compareToIgnoreCase(version));
				int size = 0;
				try {
					// For example, installed build 5 against row build 7 gives -1. A null build
					// also throws NumberFormatException and so counts as equal.
					size = Integer.signum(Integer.parseInt(extBuild) - Integer.parseInt(build));
				} catch (NumberFormatException e) {
					// a build that is not a number is compared as equal
				}

				// A row is enabled only for "true" in any case; a missing value gives false.
				list.addItem(name, details, "v" + ExtManager.getVersionLabel(version), build,
						"true".equalsIgnoreCase((String) section.get("enabled")), index, size, version);
			}
		}
		list.refresh();
	}
}
