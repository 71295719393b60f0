/*
 * Background thread that scans the chooser's current directory; any exception is printed and the
 * thread ends.
 */
package ext.recovery.control;

final class ZipScanThread extends Thread {

	private ZipChooser chooser;

	ZipScanThread(ZipChooser chooser) {
		this.chooser = chooser;
	}

	ZipScanThread(ZipChooser chooser, byte b) {
		this(chooser);
	}

	public final void run() {
		try {
			chooser.scanDirectory(ZipChooser.currentDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
