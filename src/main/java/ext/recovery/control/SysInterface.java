/*
 * Gives the app root command execution on Android and uses it for file copies, mounts, reboots,
 * image flashing and volume scanning. detectShell picks a working su invocation into shellArgs,
 * and ensureRoot keeps one long-lived root shell whose writer and output stream are shared static
 * state. When ensureRoot succeeds, a method writes its commands to that shell and paces itself by
 * reading the replies to echoed markers; otherwise it hands a command list to runScript, which
 * copies the list to an exec file and runs it with one-shot su calls. initialize rebases the tool
 * paths on the app's files directory and establishes root, so calls made before it use the
 * /data/local/tmp defaults. detectVolumes fills the filesystem type, mount flag and size fields
 * that the getters and getRequiredSpace read, using scratch copies of mount tables under tmp/sys
 * in ExtManager's tools directory that clearVolumeFiles removes.
 */
package ext.recovery.control;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysInterface {
	
	/**
	 * Assigned only when ensureRoot starts a new shell process; exitShell calls exit on it to end
	 * the app's process.
	 */
	private static Runtime runtime;
	/**
	 * The persistent root shell started by ensureRoot. shellWriter feeds its standard input and
	 * shellOutput reads its standard output. ensureRoot treats both streams being non-null as a
	 * live shell. Every root-path method writes through this one shared pair, so each method must
	 * consume the replies its own commands provoked.
	 */
	private static Process shellProcess = null;
	private static PrintWriter shellWriter;
	private static InputStream shellOutput = null;
	/**
	 * Filesystem types such as ext4 or yaffs2, captured from mount tables by detectVolumes. It
	 * resets them to null before each scan, so the getters return null until a scan finds them.
	 */
	private static String systemFsType = null;
	private static String dataFsType = null;
	private static String cacheFsType = null;
	private static String sdExtFsType = null;
	private static String sdExt2FsType = null;
	/**
	 * Set by detectVolumes. hasSdExt reports these flags, while hasSdext reports whether the
	 * partition device answered the probe.
	 */
	private static boolean sdExtMounted = false;
	private static boolean sdExt2Mounted = false;
	/**
	 * Public results of detectVolumes' /proc/emmc check. The second is only tried when the first
	 * device property gave no match.
	 */
	public static boolean systemLibFound = false;
	public static boolean systemLib2Found = false;
	/**
	 * scanning is raised at the start of detectVolumes and lowered only when both the system and
	 * data types were found. rbReady becomes true only through markRebootHelper, and reboot clears
	 * it when the rb asset cannot be copied.
	 */
	private static boolean scanning, rbReady = false;
	/**
	 * Sizes in whole megabytes, truncated from getFreeMb and getTotalMb, so 1.9 MB is stored as 1.
	 * detectVolumes zeroes them before measuring, and getRequiredSpace subtracts free from total
	 * for each volume.
	 */
	private static int systemFree;
	private static int dataFree;
	private static int cacheFree;
	private static int sdExtFree;
	private static int sdExt2Free;
	private static int systemTotal;
	private static int dataTotal;
	private static int cacheTotal;
	private static int sdExtTotal;
	private static int sdExt2Total;
	/**
	 * True when the detected system type starts with ext. flashBlock refuses to run otherwise, and
	 * flashImage skips its /proc/sys/vm tuning and its fail-count tool switching when this is
	 * true.
	 */
	private static boolean systemIsExt;
	/**
	 * Device paths recorded by probeSdPartition, and only when listing them through the root shell
	 * succeeds. mountExt4 uses them for the temporary mounts in detectVolumes.
	 */
	private static String sdExtPartition = null;
	private static String sdExt2Partition = null;
	private static String sdcardFsType = null;
	/**
	 * Only detectVolumes' root path updates these from probeSdPartition. Without a root shell they
	 * keep the values from the previous scan.
	 */
	private static boolean sdExtMountable, sdExt2Mountable = false;
	/**
	 * Appended after a command so the shell prints its exit status as 'mresult: N'. readMresult
	 * scans for that exact prefix, including the colon.
	 */
	private static String mresultCommand = "echo mresult: $?\n";
	/**
	 * Default one-shot root prefix; the command text is appended as a single argument after -c.
	 */
	private static String[] suCommand = {"su", "-c"};
	/**
	 * Prefix for every one-shot root command built with concat. It is null until detectShell finds
	 * a working form or setShellArgs supplies one. runScript and ensureRoot run detectShell when
	 * it is null.
	 */
	private static String[] shellArgs = null;
	/**
	 * Defaults used until initialize rebases workDir, busyboxPath, toolboxPath and shellPath on
	 * the app's files directory. execPath is not rebased and stays under /data/local/tmp.
	 */
	private static String workDir = "/data/local/tmp";
	private static String busyboxPath = workDir + "/busybox";
	private static String toolboxPath = workDir + "/toolbox";
	private static String shellPath = "/data/local/tmp/sh";
	private static String execPath = "/data/local/tmp/exec";
	/**
	 * Single-element array appended to shellArgs, so runScript can launch the copied script as the
	 * command after su -c.
	 */
	private static String[] execPathArgs = {execPath};
	/**
	 * initialize sets rooted when any root path works. rootShellOk records whether the last
	 * ensureRoot check got the persistent shell working.
	 */
	private static boolean rooted, rootShellOk = false;
	/**
	 * Set by findCacheDevice when it mounts the cache block on a temporary directory;
	 * getCacheDevice returns cacheDevice.
	 */
	private static String tmpCacheDir = null;
	private static String cacheDevice;
	/**
	 * Set by detectShell on entry. ensureRoot re-runs shell detection and recursion only while
	 * this is false, which limits that retry to once.
	 */
	private static boolean suTried = false;
	/**
	 * Free megabytes of ExtManager's sdcard path. It is measured only when the internal sdcard is
	 * mounted; otherwise it keeps the zero set by detectVolumes' reset.
	 */
	private static int extFree;
	
	public static String getSystemFsType() {
		return systemFsType;
	}
	
	public static String getDataFsType() {
		return dataFsType;
	}
	
	public static String getCacheFsType() {
		return cacheFsType;
	}
	
	public static String getSdExtFsType() {
		return sdExtFsType;
	}
	
	public static String getSdExt2FsType() {
		return sdExt2FsType;
	}
	
	public static String getSystemFs() {
		return getSystemFsType();
	}
	
	public static String getDataFs() {
		return getDataFsType();
	}
	
	public static String getCacheFs() {
		return getCacheFsType();
	}
	
	public static String getSdExtFs() {
		return getSdExtFsType();
	}
	
	public static String getSdExt2Fs() {
		return getSdExt2FsType();
	}
	
	public static String getSdcardFs() {
		return getSdcardFsType();
	}
	
	public static boolean isSdExtMounted() {
		return sdExtMounted;
	}
	
	public static boolean isSdExt2Mounted() {
		return sdExt2Mounted;
	}
	
	/**
	 * Same as isSdExtMounted. Compare hasSdext near the end of the class, which reports whether
	 * the partition device could be listed.
	 */
	public static boolean hasSdExt() {
		return isSdExtMounted();
	}
	
	public static boolean hasSdExt2() {
		return isSdExt2Mounted();
	}
	
	public static boolean isSystemExt() {
		return systemIsExt;
	}
	
	public static boolean usesExtPartitions() {
		return isSystemExt();
	}
	
	public static boolean isScanning() {
		return scanning;
	}
	
	/**
	 * scanning is lowered only on the branch where the system and data types were both found, so a
	 * scan that misses either leaves this true.
	 */
	public static boolean isInfoUnavailable() {
		return isScanning();
	}
	
	public static int getSystemFree() {
		return systemFree;
	}
	
	public static int getDataFree() {
		return dataFree;
	}
	
	public static int getCacheFree() {
		return cacheFree;
	}
	
	public static int getSdExtFree() {
		return sdExtFree;
	}
	
	public static int getSdExt2Free() {
		return sdExt2Free;
	}
	
	public static int getDataTotal() {
		return dataTotal;
	}
	
	public static int getSystemTotal() {
		return systemTotal;
	}
	
	public static int getSdExt2Total() {
		return sdExt2Total;
	}
	
	public static int getSdExtTotal() {
		return sdExtTotal;
	}
	
	public static int getCacheTotal() {
		return cacheTotal;
	}
	
	public static int getSdcardFree() {
		return sdcardFree;
	}
	
	public static int getSdcardTotal() {
		return sdcardTotal;
	}
	
	public static int getSystemSize() {
		return getSystemTotal();
	}
	
	public static int getDataSize() {
		return getDataTotal();
	}
	
	public static int getCacheSize() {
		return getCacheTotal();
	}
	
	public static int getSdExtSize() {
		return getSdExtTotal();
	}
	
	public static int getSdExt2Size() {
		return getSdExt2Total();
	}
	
	public static int getSdcardSize() {
		return getSdcardTotal();
	}
	
	private static int sdcardFree;
	private static int sdcardTotal;
	
	/**
	 * Builds a new array holding a's elements followed by b's; for example {"su", "-c"} plus
	 * {"echo"} gives {"su", "-c", "echo"}. Both arguments must be non-null because their lengths
	 * are read, so callers passing shellArgs need it set first.
	 */
	public static String[] concat(String[] a, String[] b) {
		String[] c = new String[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
	
	/**
	 * Finds a way to run commands as root by trying four invocations in turn, waiting for each to
	 * exit, and stores the first that exits 0 as shellArgs. The su path with -c echo gives
	 * {suPath, -c}. Plain su -c echo gives suCommand. The su path with -c running busyboxPath echo
	 * gives {suPath, -c, busyboxPath, sh}. Plain su -c with busyboxPath as the argument gives {su,
	 * -c, busyboxPath}. Returns false and leaves shellArgs unchanged when all four fail or exec
	 * throws.
	 */
	private static boolean detectShell() {
		boolean shellFound = false;
		// Marked before any attempt, so a failed detection still counts as the one try that
		// ensureRoot allows.
		suTried = true;
		try {
			
			String[] suTest = { ExtManager.getSuPath(), "-c", "echo"};
			String[] suTest2 = { "echo" };
			String[] suTest3 = concat(suCommand,  suTest2);
			// The two later fallbacks add extra library directories to LD_LIBRARY_PATH before
			// starting the binary at busyboxPath.
			String[] test5 = { ExtManager.getSuPath(), "-c", "LD_LIBRARY_PATH=$LD_LIBRARY_PATH:/vendor/lib:/system/lib " + busyboxPath + " echo"};
			String[] test6 = { "LD_LIBRARY_PATH=$LD_LIBRARY_PATH:/vendor/lib:/system/lib " + busyboxPath, "echo" } ; 
			String[] su_test6 = concat(suCommand, test6);
			Process suTProcess = Runtime.getRuntime().exec(suTest);
			InputStream suTOutput = suTProcess.getInputStream();  
			InputStreamReader St_tr = new InputStreamReader(suTOutput);
			BufferedReader St_br = new BufferedReader(St_tr);
			// Standard output is drained to its end before waitFor so the child cannot stall on a
			// full pipe. The lines themselves are ignored; only the exit status decides.
			while (St_br.readLine() != null) {}
			int St_result = suTProcess.waitFor();  
			if (St_result != 0) {
				// su plain test
				suTProcess = Runtime.getRuntime().exec(suTest3);
				suTOutput = suTProcess.getInputStream();  
				St_tr = new InputStreamReader(suTOutput);
				St_br = new BufferedReader(St_tr);
				while (St_br.readLine() != null) {}
				St_result = suTProcess.waitFor(); 
				if (St_result != 0) {
					// su cmd test
					suTProcess = Runtime.getRuntime().exec(test5);
					suTOutput = suTProcess.getInputStream();  
					St_tr = new InputStreamReader(suTOutput);
					St_br = new BufferedReader(St_tr);
					while (St_br.readLine() != null) {}
					St_result = suTProcess.waitFor(); 
					
					if (St_result != 0) {
						
						suTProcess = Runtime.getRuntime().exec(su_test6);
						suTOutput = suTProcess.getInputStream();  
						St_tr = new InputStreamReader(suTOutput);
						St_br = new BufferedReader(St_tr);
						
						while (St_br.readLine() != null) {}	
						St_result = suTProcess.waitFor(); 
						
						if (St_result == 0) {//su sh test
							String[] su_busybox = { busyboxPath };
							shellArgs = concat(suCommand, su_busybox);
							shellFound = true;
						}
						
					} else {
						// su cmd
						
						shellArgs = new String[4];
						shellArgs[0] = ExtManager.getSuPath(); 
						shellArgs[1] = "-c"; 
						shellArgs[2] = busyboxPath; 
						shellArgs[3] = "sh";
						shellFound = true;
					}
				} else { // su
					// shellArgs now refers to the suCommand array itself rather than a copy.
					shellArgs = suCommand;
					shellFound = true;
				}
			} else {
				// su cmd
				shellArgs = new String[2];
				shellArgs[0] = ExtManager.getSuPath(); 
				shellArgs[1] = "-c";
				shellFound = true;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shellFound;
	}
	
	/**
	 * Runs one command array to completion and returns true only for exit status 0. Only standard
	 * output is read. Exec or wait failures print the stack trace and return false.
	 */
	private static boolean runCommand(String[] command) {
		try {
			Process commandProcess = Runtime.getRuntime().exec(command);
			InputStream commandOutput = commandProcess.getInputStream();  
			InputStreamReader ctr = new InputStreamReader(commandOutput);
			BufferedReader cbr = new BufferedReader(ctr);
			while (cbr.readLine() != null) {}
			int result = commandProcess.waitFor();
			if (result != 0) {
				try {
					cbr.close();
					ctr.close(); 
					commandOutput.close();
				} catch (Exception e) {}
				return false;
			} else {
				try {
					cbr.close();
					ctr.close(); 
					commandOutput.close();
				} catch (Exception e) {}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies the bundled tools from the app assets. A true result needs all four executable copies
	 * to succeed; they are evaluated left to right, so a failed busybox copy stops the rest. The
	 * three license and notice copies run only after that and do not affect the result.
	 */
	public static boolean checkBinaries() {
		if (FileHelper.copyAssetToFiles("busybox") && FileHelper.copyAssetToFiles("toolbox")) {
			if (FileHelper.copyAssetToFiles("erase_image") && FileHelper.copyAssetToFiles("flash_image")) {
				FileHelper.copyAssetToFiles("LICENSE_4EXT_Recovery_Control");
				FileHelper.copyAssetToFiles("NOTICE");
				FileHelper.copyAssetToFiles("LICENSE");
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Writes a copy of /proc/mounts to tmp/sys/vol_info_in, then checks it against '.*' + volume +
	 * '.*(rw).*'. For volume /system, a line like 'dev /system ext4 rw,relatime 0 0' fits. The
	 * volume text is used as a regular expression and can match anywhere, so /system also fits
	 * /system/xbin lines. Returns false when the copy could not be written.
	 */
	public static boolean isMountedRw(String volume) {
		clearVolumeFiles();
		if (!ensureRoot()) {
			ArrayList<String> mount = new ArrayList<String>();
			mount.add("cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
			runScript(prefixBusybox(mount));
		} else {
			// The cat itself prints nothing, so the trailing echo root is the first output
			// readResponse can see, and it arrives only after the cat has finished.
			shellWriter.print(busyboxPath + " cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
			shellWriter.flush();
			readResponse();						
		}
		// Both result branches clear the temporary files, so no mounts copy is left behind after a
		// read.
		if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {
			String pattern = ".*" + volume + ".*(rw).*";
			
			String groupName = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", pattern);
			
			if (groupName != null) {
				clearVolumeFiles();
				return true;
			} else {
				clearVolumeFiles();
				return false;
			}
		} 
		return false;
	}
	
	/**
	 * Makes workDir/busybox executable through a one-shot root command; shellArgs must already be
	 * set.
	 */
	private static boolean chmodBusybox() {
		
		String[] chmodBb = {"chmod 755 " + workDir + "/busybox"};
		chmodBb = concat(shellArgs, chmodBb);
		
		return runCommand(chmodBb);
	}
	
	/**
	 * Makes workDir/sh a link to busybox. An existing sh is deleted first; if it survives the
	 * delete, it is kept and only the chmod result is returned. Otherwise chmod runs with its
	 * result ignored, and the ln -s result is returned.
	 */
	private static boolean setupSh() {
		
		File newSh = new File(workDir + "/sh");
		if (newSh.exists()) {
			try {newSh.delete();} catch (Exception e) {e.printStackTrace();}
			if (new File(workDir + "/sh").exists()) {
				return chmodBusybox();
			}
		}
		chmodBusybox();
		String[] linkSh = {"ln -s " + workDir + "/busybox " + workDir + "/sh"};
		linkSh = concat(shellArgs, linkSh);
		return runCommand(linkSh);
		
	}
	
	/**
	 * Rebases the tool paths on the pool's files directory and picks a working shell. It then
	 * tries to reach a root shell with the chosen shell, then plain sh, then the bundled busybox
	 * as sh, and finally plain su -c. Each success path marks the bundled binaries
	 * world-executable, sets rooted and tells ExtManager control is ready. False means no
	 * combination reached a root shell or the sh link could not be made.
	 */
	public static boolean initialize(DataPool pool) {
		workDir = pool.getFilesDir().getAbsolutePath();
		busyboxPath = workDir + "/busybox";
		toolboxPath = workDir + "/toolbox";
		shellPath = workDir + "/sh";
		// Copies of the bundled paths, taken before busyboxPath and shellPath are replaced by
		// ExtManager's stored choices, so later fallbacks can switch back to the bundled binaries.
		String sh_Path = new String(shellPath);
		String bbPath = new String(busyboxPath);
		String tbPath = new String(toolboxPath);
		busyboxPath = ExtManager.getBusyboxPath();
		shellPath = ExtManager.getShellPath();

		// When ExtManager's own shell check fails, a plain sh that passes testShell replaces the
		// stored shell.
		if (!ExtManager.checkShell() && testShell("sh")) {
			shellPath = "sh";
			ExtManager.setShellPath(shellPath);	
		}
		// If the chosen shell fails testShell, plain sh is tried next and, failing that, the
		// bundled busybox linked as workDir/sh.
		if (!testShell(shellPath)) {
			if (testShell("sh")) {
				shellPath = "sh";
				ExtManager.setShellPath(shellPath);			
			} else {
				busyboxPath = bbPath;
				if (setupSh()) {
					shellPath = sh_Path;
				}
			}
		} 
		// First attempt to open the persistent root shell with the current shellPath. On failure
		// plain sh is tried, then the bundled busybox.
		if (!ensureRoot()) {
			shellPath = "sh";
			if (!ensureRoot()) {
				busyboxPath = bbPath;
				if (!setupSh()) {
					// When the sh link cannot be made with the detected shellArgs, plain su -c is
					// tried for it before giving up.
					String[] su1 = {"su", "-c"};
					shellArgs = su1;
					if (!setupSh()) {
						return false;
					}
				}
				if (ensureRoot()) {
					chmodRecursive(workDir + "/toolbox", "777");
					chmodRecursive(workDir + "/busybox", "777");	
					chmodRecursive(workDir + "/erase_image", "777");
					chmodRecursive(workDir + "/flash_image", "777");
					String[] testbb = {bbPath, "mount"};
					rooted = true;
					ExtManager.setControlReady(true);
					return true;
				}
				// Last resort: force plain su -c and try the root shell once more.
				String[] su = {"su", "-c"};
				shellArgs = su;
				if (ensureRoot()) {
					chmodRecursive(workDir + "/busybox", "777");
					chmodRecursive(workDir + "/erase_image", "777");
					chmodRecursive(workDir + "/toolbox", "777");
					chmodRecursive(workDir + "/flash_image", "777");
					// The bundled busybox mount is run directly, without su, to check that it
					// exits 0; only then does busyboxPath switch to it.
					if (runCommand(new String [] {bbPath, "mount"})) {
						busyboxPath = bbPath;
					}
					rooted = true;
					ExtManager.setControlReady(true);
					return true;
				} 
				return false;
			}
			// Plain sh reached root, so it is saved as the preferred shell in ExtManager.
			ExtManager.setShellPath("sh");
			chmodRecursive(workDir + "/busybox", "777");
			chmodRecursive(workDir + "/toolbox", "777");	
			chmodRecursive(workDir + "/erase_image", "777");
			chmodRecursive(workDir + "/flash_image", "777");
			String[] testbb = {bbPath, "mount"};
			if (runCommand(testbb)) {
				busyboxPath = bbPath;
			}
			rooted = true;
			ExtManager.setControlReady(true);
			return true;
		} else {
			chmodRecursive(workDir + "/busybox", "777");
			chmodRecursive(workDir + "/toolbox", "777");
			chmodRecursive(workDir + "/erase_image", "777");
			chmodRecursive(workDir + "/flash_image", "777");
			String[] testbb = {bbPath, "mount"};
			if (runCommand(testbb)) {
				busyboxPath = bbPath;
			}
			rooted = true;
			ExtManager.setControlReady(true);
			return true;
		}
		
	}
	
	/**
	 * Returns a new list in which each command is prefixed with busyboxPath and a space and
	 * followed by a newline, so 'mkdir -p /x' becomes busyboxPath plus ' mkdir -p /x'. The input
	 * list is not modified.
	 */
	private static ArrayList prefixBusybox(ArrayList<String> commands) {
		ArrayList<String> prefixedCmd = new ArrayList<String>();
		for (int i=0; i<commands.size(); i++) {
			prefixedCmd.add(busyboxPath + " " + commands.get(i) + "\n");
		}
		return prefixedCmd;
	}
	
	/**
	 * Fallback used when no persistent root shell is available. It writes the commands to tmp/exec
	 * under the tools directory, copies that file to execPath with a one-shot root command, then
	 * runs execPath the same way. Returns whether the run exited 0, or false if shell detection,
	 * the copy or any file step fails. The caller's list gains one trailing line.
	 */
	private static boolean runScript(ArrayList<String> commands) {
		if (shellArgs == null) {
			// no shell known yet, detect one or bail
			if (!detectShell()) {
				return false;
			}
		}
		try {
			File extDir = new File(ExtManager.getToolsDirectory() + "/tmp");
			File exec;
			if (!extDir.exists()) {
				extDir.mkdirs();
			}
			exec = new File(extDir.getAbsolutePath() + "/exec");
			if (exec.exists()) {
				exec.delete();	//clear old garbage
			}
			commands.add("rm -f " + execPath + "\n");				// make sure we don't leave work files around
			FileHelper.writeLines(exec.getAbsolutePath(), commands);
			String[] move = { "cp " + exec.getAbsolutePath() + " " + execPath };
			String[] copy = concat(shellArgs, move);
			String[] execute = concat(shellArgs, execPathArgs);
			// The script runs only when the copy succeeded, so a failed copy returns false without
			// executing anything at execPath.
			if (runCommand(copy)) {
				return runCommand(execute);
			} 
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Dispatches on mode: 0 (recovery), 1 (bootloader) and 2 (plain reboot) go to rebootMode, 3
	 * goes to killSystemServer and 4 powers off here. Any other value returns false, and a null
	 * mode throws when unboxed. The rb helper is used only when markRebootHelper set rbReady and
	 * this call can still copy the rb asset.
	 */
	public static boolean reboot(Integer mode) {
		boolean ok = false;
		if (!ExtManager.isToolboxAvailable()) {
			ExtManager.checkToolbox();
		}
		// A failed copy clears rbReady, but a successful copy never sets it, so the helper also
		// needs markRebootHelper.
		if (!FileHelper.copyAssetToFiles("rb")) {
			rbReady = false;
		}
		if (rbReady) {
			chmodRecursive(ExtManager.getFilesDirPath() + "/rb", "777");
		} 	
		switch (mode) {
			case 0: 
				ok = rebootMode(0);
				break;
			case 1: 
				ok = rebootMode(1);
				break;
			case 2: 
				ok = rebootMode(2);
				break;
			case 3: 
				ok = killSystemServer();
				break;
			case 4: 
				ArrayList<String> poweroff;
				ArrayList<String> poweroff1 = findProcesses();
				String powerOffCommand = toolboxPath + " reboot -p";
				poweroff = new ArrayList<String>();
				// Root path: several syncs are queued without waiting. Then the power-off command
				// and an echo are written, and readResponse waits for the echo before exit is
				// written.
				if (ensureRoot()) {
					shellWriter.print("sync" + "\n" );
					shellWriter.flush();	
					shellWriter.print("sync" + "\n" );
					shellWriter.flush();
					shellWriter.print("sync" + "\n" );
					shellWriter.flush();
					shellWriter.print("sync" + "\n" );
					shellWriter.flush();
					if (rbReady) {
						powerOffCommand = ExtManager.getFilesDirPath() + "/rb" + " -p";
					}
					shellWriter.print(powerOffCommand + "\n" + "echo root\n");
					shellWriter.flush();
					readResponse();
					shellWriter.flush();
					shellWriter.print("exit\n" );
					ok = true;
				} else {
					// Script path: mixes the built-in sync and busybox sync before the power-off
					// command, which is rb -p when the helper is ready and toolbox reboot -p
					// otherwise.
					poweroff.add("sync" + "\n");
					poweroff.add(busyboxPath + " sync" + "\n");
					poweroff.add("sync" + "\n");
					poweroff.add(busyboxPath + " sync" + "\n");
					poweroff.add("sync" + "\n");
					if (rbReady) {
						powerOffCommand = ExtManager.getFilesDirPath() + "/rb" + " -p";
					} else {
						powerOffCommand = toolboxPath + " reboot -p";
					}
					poweroff.add(powerOffCommand + "\n");
					poweroff.add("exit\n");
					ok = runScript(poweroff);
				}
		}
		return ok;
	}
	
	/**
	 * Lists process IDs by running toolbox ps through shellPath -c, dropping the first column with
	 * awk, removing recovery and system_server lines, and sorting numerically in reverse. A line
	 * is kept only if it starts with a non-alphanumeric character followed by digits, contains a
	 * dot, and has no slash and no '.su'. The ID is the first four-digit run after a
	 * non-alphanumeric character, so ' 1234 ... com.example.app' yields '1234' plus a newline. A
	 * read error returns whatever was collected so far.
	 */
	private static ArrayList findProcesses() {
		Pattern p = Pattern.compile("[^0-9a-zA-Z]([0-9]{4}).*");
		String[] ps = new String[3];
		ps[0] = shellPath;
		ps[1] = "-c";
		ps[2] = toolboxPath + " ps | awk '{$1=\"\"; print}' | grep -v recovery | grep -v system_server |  sort -nr";
		ArrayList<String> processes = new ArrayList<String>();
		try {
			Process psProcess = Runtime.getRuntime().exec(ps);
			InputStream psOutput = psProcess.getInputStream();  
			InputStreamReader tr = new InputStreamReader(psOutput);
			BufferedReader br = new BufferedReader(tr);
			String line;
			Matcher m;
			while ((line = br.readLine()) != null) {
				if (line.matches("[^0-9a-zA-Z][0-9]+.*") && line.matches(".+[.]+.+")
						&& !line.matches(".*/.*") && line.length() > 1 && line.charAt(0) != '/'
						   && !line.matches(".*[.]su.*")) {
					m = p.matcher(line);
					if (m.find()) {
						line = m.group(1);
						line += "\n";
						processes.add(line);
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return processes;
	}

	/**
	 * Sends SIGTERM through pkill -f to processes matching system_server, after syncing. pkill is
	 * tried bare, via busybox and via toolbox, each twice. Without a root shell the lines run as
	 * one script and its result is returned. With the root shell the commands are written without
	 * reading replies, followed by exit, and true is returned. An exception falls back to one
	 * one-shot pkill and returns false.
	 */
	private static boolean killSystemServer() {
		ArrayList<String> systemServer = new ArrayList<String>();
		try {
			ArrayList<String> results = findProcesses();
			String procRun = "pkill -TERM -f system_server";
			if (!ensureRoot()) {
				systemServer.add("sync" + "\n");
				systemServer.add(busyboxPath + " sync" + "\n");
				systemServer.add("sync" + "\n");
				systemServer.add(busyboxPath + " sync" + "\n");
				systemServer.add(procRun + "\n");
				systemServer.add(busyboxPath + " " + procRun + "\n");
				systemServer.add(toolboxPath + " " + procRun + "\n");
				systemServer.add(procRun + "\n");
				systemServer.add(busyboxPath + " " + procRun + "\n");
				systemServer.add(toolboxPath + " " + procRun + "\n");		
				return runScript(systemServer);		
			} else {
				shellWriter.print("sync" + "\n" );
				shellWriter.flush();
				shellWriter.print("sync" + "\n" );
				shellWriter.print(procRun + "\n");
				shellWriter.flush();
				shellWriter.print(procRun + "\n");
				shellWriter.flush();	
				shellWriter.print(busyboxPath + " " + procRun + "\n");
				shellWriter.flush();
				shellWriter.print(toolboxPath + " " + procRun + "\n");
				shellWriter.flush();	
				shellWriter.print(procRun + "\n");
				shellWriter.flush();
				shellWriter.print(busyboxPath + " " + procRun + "\n");
				shellWriter.flush();
				shellWriter.print(toolboxPath + " " + procRun + "\n");
				shellWriter.flush();
				// exit ends the persistent root shell process.
				shellWriter.print("exit\n");	
				shellWriter.flush();
				return true;
			}
		} catch (Exception e) { 
			String[] procRun = {"pkill -TERM -f system_server"};
			runCommand(concat(shellArgs, procRun)); 
			return false;
		}
	}
	
	/**
	 * Checks whether testPath can run commands. It starts testPath -c with a command that launches
	 * testPath again, reading standard input. It then writes a line creating workDir/testr plus an
	 * echo, and reads once (up to 500 bytes) to wait for output. Returns true only when testr
	 * exists afterwards, and deletes the file. Any exception gives false.
	 */
	private static boolean testShell(String testPath) {
		Runtime testRunTime = Runtime.getRuntime();
		String[] testShellCommand = {testPath, "-c", "LD_LIBRARY_PATH=$LD_LIBRARY_PATH:/vendor/lib:/system/lib " + testPath};
		Process testProcess;
		PrintWriter testWriter;
		
		try {
			testProcess = testRunTime.exec(testShellCommand);
			testWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(testProcess.getOutputStream())));
			testWriter.print("echo test >" + workDir + "/testr\n" + "echo root\n");
			testWriter.flush();
			InputStream testIs = testProcess.getInputStream();
			File testReturn;
			byte[] testByte = new byte[500];		
			try {
				testIs.read(testByte);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				testIs.close();
				testWriter.print("exit\n");	
				testWriter.flush();
				testWriter.close();
			} catch (Exception e) {}
			testReturn = new File (workDir + "/testr");
			if (testReturn.exists()) {
				testReturn.delete();
				return true;
			}				
		} catch (Exception e) {
			
		}
		return false;
	}
	
	/**
	 * Reboots with the argument 0 (recovery), 1 (bootloader) or 2 (reboot). Any other value leaves
	 * bootArg null, which string concatenation turns into the text null. Uses rb when rbReady is
	 * set, and toolbox reboot otherwise. Without a root shell it runs sync and the reboot as a
	 * script and returns the script's result. With one, it syncs step by step, then writes the
	 * command and exit, and returns true without checking the status.
	 */
	private static boolean rebootMode(Integer arg) {
		if (!ExtManager.isToolboxAvailable()) {
			ExtManager.checkToolbox();
		}
		String bootArg = null;
		switch (arg) {
			case 0: 
				bootArg = "recovery";
				break;
			case 1: 
				bootArg = "bootloader";
				break;
			case 2: 
				bootArg = "reboot";		
		}
		ArrayList<String> reboot = new ArrayList<String>();
		String newCommand;
		boolean rebooted = false;
		try {
			if (!ensureRoot()) {
				reboot.add("sync" + "\n");
				reboot.add(busyboxPath + " sync" + "\n");
				reboot.add("sync" + "\n" );
				if (rbReady) {
					newCommand = ExtManager.getFilesDirPath() + "/rb " + bootArg;
				} else {
					newCommand = toolboxPath + " reboot " + bootArg;
				}
				reboot.add(newCommand + "\n");
				reboot.add("exit\n");
				rebooted = runScript(reboot);
			} else {
				
				// First remounts external storage with the exec option. Each following echo lets
				// readResponse pace the sync and chmod steps.
				shellWriter.print(busyboxPath + " " + "mount -o exec,remount " + Environment.getExternalStorageDirectory() + "\n" + "echo root\n");
				shellWriter.flush();
				readResponse();						
				shellWriter.print("sync" + "\n");
				shellWriter.print("sync" + "\n" +	"echo test\n");
				shellWriter.flush();
				readResponse();	
				shellWriter.print("sync" + "\n" +	"echo test\n");
				shellWriter.flush();
				readResponse();	
				shellWriter.print("sync" + "\n");
				shellWriter.print("sync" + "\n" +	"echo test\n");
				shellWriter.flush();
				readResponse();	
				shellWriter.print(busyboxPath + " sync" + "\n" +	"echo test\n");
				shellWriter.flush();
				readResponse();	
				shellWriter.print(busyboxPath + " " + "chmod 777 " + ExtManager.getFilesDirPath() + "/rb" + "\n" +	"echo test\n");
				shellWriter.flush();
				readResponse();	
				if (rbReady) {
					newCommand = ExtManager.getFilesDirPath() + "/rb " + bootArg;
				} else {
					newCommand = toolboxPath + " reboot " + bootArg;
				}	
				shellWriter.print(newCommand + "\n" + "echo root\n");
				shellWriter.flush();
				readResponse();
				shellWriter.print("exit\n");
				shellWriter.flush();
				rebooted = true;
			}
		} catch (Exception e) {
			
		}
		return rebooted;
	}
	
	/**
	 * Blocks until the root shell has written something, then discards up to 1000 bytes of it.
	 * Callers write an echo after each command, so for a command with no standard output of its
	 * own, the echo text arriving means the command has finished. Read errors are printed and
	 * ignored.
	 */
	private static void readResponse() {
		byte[] byte1 = new byte[1000];	
		try {
			shellOutput.read(byte1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes an image straight to a block device with dd through the root shell, returning 0 on
	 * success and 1 otherwise. It needs the root shell and an ext system. The target is boot_block
	 * when img contains boot, and recovery_block otherwise. Each property must be non-null, at
	 * least two characters long, and must not contain its own partition word; for example, a
	 * recovery_block value containing recovery is refused. flashImage calls this with its mode
	 * argument in the localImage position.
	 */
	private static int flashBlock(String localImage, String img)  {
		
		if (!ensureRoot()) {
			return 1;
		}
		if (!systemIsExt) {
			return 1;
		}
		String recovery_block = ExtManager.getDeviceProperty("recovery_block");
	    String boot_block = ExtManager.getDeviceProperty("boot_block");
	    String partition = null;
	    
	    if (recovery_block == null) {
	    	return 1;
	    } else if (recovery_block.length() < 2) {
	    	return 1;
	    } else if (recovery_block.contains("recovery")) {
	    	return 1;
	    }
	    if (boot_block == null) {
	    	return 1;
	    } else if (boot_block.length() < 2) {
	    	return 1;
	    } else if (boot_block.contains("boot")) {
	    	return 1;
	    }
	    if (img.contains("boot")) {
	    	partition = boot_block;
	    } else {
	    	partition = recovery_block;
	    }
		// The status is echoed as 'mresult N' without a colon, so this loop reads it instead of
		// readMresult. Lines are consumed until one contains mresult, and only the exact line
		// 'mresult 0' returns 0; end of stream returns 1.
		shellWriter.print(busyboxPath + " dd if=" + localImage + " of=/dev/block/" + partition + "\n" + "echo mresult $?\n");
		shellWriter.flush();
		BufferedReader br;
		String b;		
		try {
			br = new BufferedReader(new InputStreamReader(shellOutput));
			while (true) {
				b = br.readLine();
				if (b == null) {
					return 1;
				} else {
					if (b.contains("mresult")) {
						if (b.equals("mresult 0")) {	
							return 0;
						} else {
							return 1;
						}
					}
				}
			}	
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} catch (Exception ex) {return 1;}
	}

	
	/**
	 * Runs a flash tool as '<localImage> <img> <mode>' and returns 0 for success and 1 for
	 * failure. Without a root shell it runs the tool once through shellArgs. With one, it remounts
	 * external storage with exec, makes the tool executable and syncs; on non-ext systems it also
	 * adjusts /proc/sys/vm settings before and after the run. A non-zero status from the shell run
	 * falls back to flashBlock.
	 */
	public static int flashImage(String localImage, String img, String mode) {
		ArrayList<String> debugFlash;
		int result = 0;
		try {
			if (!ensureRoot()) {
				debugFlash = new ArrayList<String>();
				debugFlash.add(busyboxPath + " " + "mount -o exec,remount " + Environment.getExternalStorageDirectory() + "\n" );
				runScript(debugFlash);			
				// Fail-count trace on non-ext systems: counts 2 and 3 pass the first test and use
				// getFlashImagePath. Count 4 or more fails it and, being above 2, uses the stored
				// tag. Counts 0 and 1 keep the given tool. On ext systems the given tool is always
				// used.
				if (ExtManager.getFailCount() > 1 && ExtManager.getFailCount() < 4 && !systemIsExt) {
					localImage = ExtManager.getFlashImagePath();
				} else if  (ExtManager.getFailCount() > 2 && !systemIsExt) {
					localImage = ExtManager.getTag();
				} 
				String[] flashCmd = { localImage + " " + img + " " + mode };
				flashCmd = concat(shellArgs, flashCmd);
				if (!runCommand(flashCmd)) {
					result = 1;
				} 
			} else {
				shellWriter.print(busyboxPath + " " + "mount -o exec,remount " + Environment.getExternalStorageDirectory() + "\n" + "echo root\n");
				shellWriter.flush();
				readResponse();
				shellWriter.print(busyboxPath + " " + "chmod 777 " + localImage + "\n" + "echo root\n");
				shellWriter.flush();
				readResponse();
				shellWriter.print(busyboxPath + " sync" + "\n" + "echo root\n");
				shellWriter.flush();
				readResponse();
				shellWriter.print("sync" + "\n" + "echo root\n");
				shellWriter.flush();
				readResponse();
				if (!systemIsExt) {
					shellWriter.print("echo 3 > /proc/sys/vm/drop_caches" + "\n" + "echo root\n");
					shellWriter.flush();
					readResponse();
					shellWriter.print("echo 0 > /proc/sys/vm/overcommit_memory" + "\n" + "echo root\n");
					shellWriter.flush();
					readResponse();
					shellWriter.print("echo 0 > /proc/sys/vm/overcommit_ratio" + "\n" + "echo root\n");
					shellWriter.flush();
					readResponse();
					shellWriter.print("sync" + "\n" + "echo root\n");
					shellWriter.flush();
					readResponse();
					shellWriter.print("echo 3 > /proc/sys/vm/drop_caches" + "\n" + "echo root\n");
					shellWriter.flush();
					readResponse();	
				}
				// The root path uses the same fail-count split. Counts 2 and 3 take
				// getLocalFlashImage. Count 4 or more installs the bundled flash_image in
				// /system/bin, remounting /system around the chmod, records its path as the tag
				// and uses it.
				if  (ExtManager.getFailCount() > 1 && ExtManager.getFailCount() < 4 && !systemIsExt) {
					localImage = ExtManager.getLocalFlashImage();
				} else if  (ExtManager.getFailCount() > 2 && !systemIsExt) {
					copyFile(workDir + "/flash_image", "/system/bin/flash_image");
					remountSystemRw();
					chmodRecursive("/system/bin/flash_image", "755");
					remountSystemRo();
					ExtManager.setTag("/system/bin/flash_image");
					localImage = ExtManager.getTag();
				} 
				// Above 3 failures on a non-ext system, the tool runs as a separate one-shot root
				// process instead of inside the persistent shell, and only its exit status counts.
				if (ExtManager.getFailCount() > 3 && !systemIsExt) {
					String[] flashCmd = { localImage + " " + img + " " + mode };
					flashCmd = concat(shellArgs, flashCmd);
					if (!runCommand(flashCmd)) {
						result = 1;
					} 
				} else {
					if (!systemIsExt) {
						shellWriter.print("echo 50 > /proc/sys/vm/overcommit_ratio" + "\n" + "echo root\n");
						shellWriter.flush();
						readResponse();
					}
					// The status line has no colon ('mresult N'), so it is read here line by line
					// rather than through readMresult.
					shellWriter.print(localImage + " " + img + " " + mode + "\n" + "echo mresult $?\n");
					shellWriter.flush();
					BufferedReader br;
					String b;		
					try {
						br = new BufferedReader(new InputStreamReader(shellOutput));
						while (true) {
							b = br.readLine();
							if (b == null) {
								return 1;
							} else {
								if (b.contains("mresult")) {
									if (b.equals("mresult 0")) {
										if (!systemIsExt) {
											shellWriter.print("echo 1 > /proc/sys/vm/overcommit_memory" + "\n" + "echo root\n");
											shellWriter.flush();
											readResponse();
										}
										return result;
									} else {
										if (!systemIsExt) {
											shellWriter.print("echo 0 > /proc/sys/vm/overcommit_ratio" + "\n" + "echo root\n");
											shellWriter.flush();
											readResponse();
										}
										result = flashBlock(mode, img);
										return result;
									}
								}
							}
						}	
					} catch (IOException e) {
						e.printStackTrace();
						result = 1;
					} catch (Exception ex)  {result = 1;}		

				}
			}
		} catch (Exception ex) {result = 1; }
		return result;
	}
	
	/**
	 * Arguments pass straight through: flashTool becomes localImage, and imagePath becomes
	 * flashImage's mode parameter.
	 */
	public static int runFlashImage(String flashTool, String img, String imagePath) {
		return flashImage(flashTool, img, imagePath);
	}
	
	/**
	 * Brings the root shell's output up to date. It echoes a marker, 'fin' plus a random number
	 * from 2 to 900000, and discards every line until that marker comes back. If the stream ends
	 * first, readLine gives null and the resulting exception ends the wait.
	 */
	private static void syncShell() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(shellOutput));
			String b;
			int rand = (int)((Math.random() * 899999) + 2);
			String cmdStr = "fin" + String.valueOf(rand);
			shellWriter.print("echo " + cmdStr + "\n");
			shellWriter.flush();
			while(true) {
				b = br.readLine();
				if(b.equals(cmdStr)) {
					return;
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Makes sure a persistent root shell exists and returns whether it works. An existing shell is
	 * probed with echo root, and any successful read counts. Otherwise a new process is started
	 * from shellArgs plus a command that launches shellPath with extra library directories. That
	 * shell must create workDir/testr, once with its own touch and once with busybox, and the file
	 * is checked after syncShell. On failure the streams are closed. If the process cannot be
	 * started and detection has not been tried, shellArgs is re-detected and this method runs once
	 * more.
	 */
	private static boolean ensureRoot() {
		if (shellArgs == null) {
			detectShell();
		}
		if (shellWriter != null && shellOutput != null) {	
			try {
				shellWriter.print("echo root\n");
				shellWriter.flush();
				byte[] byte1 = new byte[500];
				shellOutput.read(byte1);
				File extDir = new File (ExtManager.getToolsDirectory() + "/test4extroot");
				rootShellOk = true;
				return true;
			} catch (Exception e) {}
		} 
		File testReturn;
		try {
			runtime = Runtime.getRuntime();
			String[] newTestCommand = {"LD_LIBRARY_PATH=$LD_LIBRARY_PATH:/vendor/lib:/system/lib " + shellPath};
			// If shellArgs is still null after detection, concat throws and the outer catch
			// returns false.
			newTestCommand = concat(shellArgs, newTestCommand);
			try {
				shellProcess = runtime.exec(newTestCommand);
				shellWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(shellProcess.getOutputStream())));
				shellWriter.print("touch " + workDir  + "/testr\n" + "echo root\n");
				shellWriter.flush();
				shellOutput = shellProcess.getInputStream();
				InputStreamReader tr = new InputStreamReader(shellOutput);
				shellWriter.print(busyboxPath + " " + "touch " + workDir  + "/testr\n" + "echo root\n");
				shellWriter.flush();
				// syncShell waits until both touches have run, so the file check below sees their
				// effect.
				syncShell();
				testReturn = new File (workDir + "/testr");
				if (testReturn.exists()) {
					testReturn.delete();
					rootShellOk = true;
					return true;
				}
				shellWriter.close();
				shellOutput.close();	
				rootShellOk = false;
				return false;
			} catch (Exception shell) {
				if (!suTried) {
					detectShell();
					try {
						shellWriter.close();
						shellOutput.close();
					} catch (Exception e) {}
					return ensureRoot();
				}
			}
		} catch (Exception e) {
			try {
				shellWriter.close();
				shellOutput.close();	
			} catch (Exception es) {
				es.printStackTrace();
			} 
			rootShellOk = false;
			return false;
		}
		rootShellOk = false;
		return false;
	}
	
	/**
	 * Checks that the root shell can write into the tools directory. It remounts external storage
	 * with exec, makes tools/toolbox executable, touches test4extroot and waits for one read.
	 * Returns true only if that file then exists, and deletes it. Without a root shell it returns
	 * false.
	 */
	public static boolean testExtRoot() {
		boolean rootTestOk = false;
		try {
			if (ensureRoot()) {
				shellWriter.print(busyboxPath + " " + "mount -o exec,remount " + Environment.getExternalStorageDirectory() + "\n" + busyboxPath + " chmod 777 " + ExtManager.getToolsDirectory() + "/tools/toolbox\ntouch " + ExtManager.getToolsDirectory() + "/test4extroot\necho root\n"); 
				shellWriter.flush();
				byte[] byte1 = new byte[500];
				shellOutput.read(byte1);
				File extDir = new File (ExtManager.getToolsDirectory() + "/test4extroot");
				if (extDir.exists()) {
					extDir.delete();
					rootTestOk = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rootTestOk;
	}

	/**
	 * Clears pending output first so readMresult sees this mount's status. The remount's result is
	 * not returned; callers proceed either way.
	 */
	private static void remountRw(String block, String binary) {
		waitForPrompt();
		shellWriter.print(binary + " mount -o rw,remount " + block + "\n" + mresultCommand);
		shellWriter.flush();
		readMresult();		
	}
	
	private static void remountRo(String block, String binary) {
		waitForPrompt();
		shellWriter.print(binary + " mount -o ro,remount " + block + "\n" + mresultCommand);
		shellWriter.flush();
		readMresult();		
	}
	
	/**
	 * Deletes each path recursively, with /system remounted read-write around the deletions. The
	 * root path also remounts /data read-write but only returns /system to read-only. The result
	 * is checked from this process: true only when none of the paths exists, so an empty list
	 * gives true.
	 */
	public static boolean removeFiles(ArrayList<String> files) {
		ArrayList<String> removeSystemFiles = new ArrayList<String>();
		
		if (!ensureRoot()) {
			removeSystemFiles.add("mount -o rw,remount /system");
			for (int i=0; i < files.size(); i++) {
				removeSystemFiles.add("rm -Rf " + files.get(i));
			}
			removeSystemFiles.add("mount -o ro,remount /system");
			runScript(prefixBusybox(removeSystemFiles));	
		} else {
			remountRw("/system", busyboxPath);
			remountRw("/data", busyboxPath);
			for (int i=0; i < files.size(); i++) {
				shellWriter.print(busyboxPath + " rm -Rf " + files.get(i) + "\n"); 
				shellWriter.flush();
			}
			shellWriter.print("echo root\n");
			shellWriter.flush();
			byte[] b = new byte[500];	
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
			remountRo("/system", busyboxPath);
			shellWriter.flush();
		}
		for (int i=0; i < files.size(); i++) {
			if (new File(files.get(i)).exists()) {
				return false;
			} 
		}
		return true;
	}
	
	/**
	 * Changes permissions, recursively in the script path. The root path first runs the shell's
	 * own non-recursive chmod and waits, then runs busybox chmod -R. It returns true once any
	 * reply is read, without checking the command's exit status.
	 */
	public static boolean chmodRecursive(String path, String chmodStr) {
		ArrayList<String> chmodA = new ArrayList<String>();
		if (!ensureRoot()) {
			chmodA.add("chmod -R " + chmodStr + " " + path);
			return runScript(prefixBusybox(chmodA));
		} else {
			shellWriter.print("chmod " + chmodStr + " " + path + "\necho test\n");
			shellWriter.flush();
			waitForPrompt();
			shellWriter.print(busyboxPath + " chmod -R " + chmodStr + " " + path + "\necho test\n");
			shellWriter.flush();
			byte[] b = new byte[500];		
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
	}
	
	public static void chmod(String path, String chmodStr) {
		chmodRecursive(path, chmodStr);
	}
	
	/**
	 * The root path also remounts /data read-write and returns true without checking either
	 * remount. The script path returns the script's result.
	 */
	public static boolean remountSystemRw() {
		ArrayList<String> removeSystemFiles = new ArrayList<String>();
		
		if (!ensureRoot()) {
			removeSystemFiles.add("mount -o rw,remount /system");
			return runScript(prefixBusybox(removeSystemFiles));	
		} else {
			remountRw("/system", busyboxPath);
			remountRw("/data", busyboxPath);
			shellWriter.flush();
			return true;
		}
		
	}
	/**
	 * Only /system goes back to read-only; /data stays as remountSystemRw left it.
	 */
	public static boolean remountSystemRo() {
		ArrayList<String> removeSystemFiles = new ArrayList<String>();
		
		if (!ensureRoot()) {
			removeSystemFiles.add("mount -o ro,remount /system");
			return runScript(prefixBusybox(removeSystemFiles));	
		} else {
			remountRo("/system", busyboxPath);
			shellWriter.flush();
			return true;
		}
		
	}
	
	/**
	 * Creates destination and copies source into it recursively. First it remounts read-write any
	 * of /system, /cache or ExtManager's recovery cache directory that destination contains as a
	 * substring, so /data/cache/x also triggers the /cache remount. The root path returns true
	 * once the copy's echo reply is read, and leaves the remounted filesystems writable.
	 */
	public static boolean makeDirAndCopy(String source, String destination) {
		boolean maybeQuick = false;
		ArrayList<String> mkDirAndCopy = new ArrayList<String>();
		
		if (!ensureRoot()) {
			if (destination.contains("/system")) {
				mkDirAndCopy.add("mount -o rw,remount /system");
			}
			if (destination.contains("/cache")) {
				mkDirAndCopy.add("mount -o rw,remount /cache");
			}
			// Skipped when the recovery cache directory is /cache itself, which the previous check
			// already covers.
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				mkDirAndCopy.add("mount -o rw,remount " + ExtManager.getRecoveryCacheDir());
			}
			mkDirAndCopy.add("mkdir -p " + destination);
			mkDirAndCopy.add("cp -Rf " + source + " " + destination);
			return runScript(prefixBusybox(mkDirAndCopy));	
		} else {
			if (destination.contains("/system")) {
				remountSystemRw();
			}
			if (destination.contains("/cache")) {
				remountRw("/cache", busyboxPath);
			}
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				remountRw(ExtManager.getRecoveryCacheDir(), busyboxPath);
			}
			shellWriter.print(busyboxPath + " mkdir -p " + destination + "\n" + "echo complete\n");
			shellWriter.flush();

			byte[] b = new byte[500];		
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			shellWriter.print(busyboxPath + " cp -Rf " + source + " " + destination + "\n" + "echo test\n");
			shellWriter.flush();
			try {
				shellOutput.read(b);
				maybeQuick = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return maybeQuick;
		}
		
	}
	
	public static boolean copyToDir(String source, String destination) {
		return makeDirAndCopy(source, destination);
	}
	
	/**
	 * Writes destination as a file twice, first by cat redirection and then by cp -f, after the
	 * same remounts as makeDirAndCopy. Nothing is reported back.
	 */
	public static void copyToDirFallback(String source, String destination) {
		ArrayList<String> mkDirAndCopy = new ArrayList<String>();
		
		if (!ensureRoot()) {
			if (destination.contains("/system")) {
				mkDirAndCopy.add("mount -o rw,remount /system");
			}
			if (destination.contains("/cache")) {
				mkDirAndCopy.add("mount -o rw,remount /cache");
			}
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				mkDirAndCopy.add("mount -o rw,remount " + ExtManager.getRecoveryCacheDir());
			}
			mkDirAndCopy.add("cat " + source + " >" + destination);
			mkDirAndCopy.add("cp -f " + source + " " + destination);
			runScript(prefixBusybox(mkDirAndCopy));	
		} else {
			if (destination.contains("/system")) {
				remountSystemRw();
			}
			if (destination.contains("/cache")) {
				remountRw("/cache", busyboxPath);
			}
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				remountRw(ExtManager.getRecoveryCacheDir(), busyboxPath);
			}
			shellWriter.print(busyboxPath + " cat " + source + " >"  + destination + "\n" + "echo test\n");
			shellWriter.flush();
			byte[] b = new byte[500];		
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
			shellWriter.print(busyboxPath + " cp -f " + source + " " + destination + "\n" + "echo test\n");
			shellWriter.flush();
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	public static void copyOverwrite(String source, String destination) {
		copyToDirFallback(source, destination);
	}
	
	/**
	 * Copies one file over destination after the same remounts as makeDirAndCopy. The root path
	 * waits for one reply, then returns /system to read-only whether or not it was touched, and
	 * returns true. The script path returns the script's result.
	 */
	public static boolean copyFile(String source, String destination) {
		ArrayList<String> mkDirAndCopy = new ArrayList<String>();
		
		if (!ensureRoot()) {
			if (destination.contains("/system")) {
				mkDirAndCopy.add("mount -o rw,remount /system");
			}
			if (destination.contains("/cache")) {
				mkDirAndCopy.add("mount -o rw,remount /cache");
			}
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				mkDirAndCopy.add("mount -o rw,remount " + ExtManager.getRecoveryCacheDir());
			}
			mkDirAndCopy.add("cp -f " + source + " " + destination);
			return runScript(prefixBusybox(mkDirAndCopy));	
		} else {
			if (destination.contains("/system")) {
				remountSystemRw();
			}
			if (destination.contains("/cache")) {
				remountRw("/cache", busyboxPath);
			}
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				remountRw(ExtManager.getRecoveryCacheDir(), busyboxPath);
			}
			shellWriter.print(busyboxPath + " cp -f " + source + " " + destination + "\n" + "echo test\n");
			shellWriter.flush();
			readResponse();
			remountSystemRo();
			return true;
		} 
	}
	
	/**
	 * Measures /mnt/secure with du -hs through the root shell, appending the output to
	 * tmp/sys/asec, and parses its leading digits as the size; a line '12M /mnt/secure' gives 12,
	 * with the unit dropped. Returns 0 without a root shell, when the file is missing, or on any
	 * parse error.
	 */
	public static int getAsecSize() {
		int size = 0;
		try {
			if (ensureRoot()) {
				shellWriter.print(busyboxPath + " du -hs /mnt/secure >> "  + ExtManager.getToolsDirectory() + "/tmp/sys/asec" + "\n" + "echo test\n");
				shellWriter.flush();
				readResponse();
				File asecFile =  new File(ExtManager.getToolsDirectory() + "/tmp/sys/asec");
				if (asecFile.exists()) {
					String asecSize = FileHelper.readMatchingGroup(asecFile.getAbsolutePath(), "([0-9]+).*");
					clearVolumeFiles();
					if (asecSize != null)	{
						size = Integer.parseInt(asecSize);
					}  
				} 
			}
		} catch (Exception e) {}
		return size;
	}
	
	/**
	 * Adds the used megabytes (total minus free) of cache, data, system, sd-ext and sd-ext2 from
	 * the last detectVolumes, plus the secure app storage size, 15 on WiMAX devices and a fixed
	 * 50. Example: cache 100 total and 80 free, data 1000 and 400, system 250 and 10, no sd-ext,
	 * asec 0, not WiMAX gives 20 + 600 + 240 + 50 = 910. Before any scan, every size is 0.
	 */
	public static int getRequiredSpace() {
		
		int result;
		
		result = cacheTotal - cacheFree;
		result += dataTotal - dataFree;
		result += getAsecSize();
		result += systemTotal - systemFree;
		result += sdExtTotal - sdExtFree;
		result += sdExt2Total - sdExt2Free;
		if (ExtManager.isWimax()) {
			result += 15;
		}
		result += 50;
		
		return result;
	}
	
	/**
	 * Creates destination and sets it to mode 777 recursively, after the same substring-based
	 * remounts as makeDirAndCopy. The root path returns true once the chmod's echo reply is read.
	 */
	public static boolean makeDir(String destination) {
		boolean maybeQuick = false;
		ArrayList<String> mkDirAndCopy = new ArrayList<String>();
		
		if (!ensureRoot()) {
			if (destination.contains("/system")) {
				mkDirAndCopy.add("mount -o rw,remount /system");
			}
			if (destination.contains("/cache")) {
				mkDirAndCopy.add("mount -o rw,remount /cache");
			}
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				mkDirAndCopy.add("mount -o rw,remount " + ExtManager.getRecoveryCacheDir());
			}
			mkDirAndCopy.add("mkdir -p " + destination);
			mkDirAndCopy.add("chmod 777 -R " + destination);
			return runScript(prefixBusybox(mkDirAndCopy));	
		} else {
			if (destination.contains("/system")) {
				remountSystemRw();
			}
			if (destination.contains("/cache")) {
				remountRw("/cache", busyboxPath);
			}
			if (!ExtManager.getRecoveryCacheDir().equals("/cache") && destination.contains(ExtManager.getRecoveryCacheDir())) {
				remountRw(ExtManager.getRecoveryCacheDir(), busyboxPath);
			}
			shellWriter.print(busyboxPath + " mkdir -p " + destination + "\n" + "echo complete\n");
			shellWriter.flush();
			byte[] b = new byte[500];		
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			shellWriter.print(busyboxPath + " chmod 777 -R" + " " + destination + "\n" + "echo complete\n");
			shellWriter.flush();
			try {
				shellOutput.read(b);
				maybeQuick = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return maybeQuick;
		}		
	}
	
	public static void makeDirs(String destination) {
		makeDir(destination);
	}
	
	/**
	 * Deletes the three scratch files in tmp/sys that the mount and asec probes write. The
	 * tmp/sys/emmc copy is removed by detectVolumes itself.
	 */
	public static void clearVolumeFiles() {
		try {
			File vol_info = new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info");
			if (vol_info.exists()) {
				vol_info.delete();
			}
			File vol_info_2 = new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
			if (vol_info_2.exists()) {
				vol_info_2.delete();
			}
			File asec = new File(ExtManager.getToolsDirectory() + "/tmp/sys/asec");
			if (asec.exists()) {
				asec.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void cleanSysLogs() {
		clearVolumeFiles();
	}
	
	/**
	 * Returns the current /proc/mounts text, read through a temporary copy in tmp/sys that is
	 * deleted both before and after. The root path returns null when waiting for the copy fails.
	 */
	public static String readVolumeInfo() {
		File vol_info_2 = new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in"); 
		if (vol_info_2.exists()) {
			vol_info_2.delete();
		}
		
		if (!ensureRoot()) {
			ArrayList<String> mount = new ArrayList<String>();
			mount.add("cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
			runScript(prefixBusybox(mount));
		} else {
			shellWriter.print(busyboxPath + " cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
			shellWriter.flush();
			byte[] b = new byte[500];		
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}					
		}
		String rawVolume = FileHelper.readFileText(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
		vol_info_2 = new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in"); 
		if (vol_info_2.exists()) {
			vol_info_2.delete();
		}
		return rawVolume;
		
	}
	
	public static String getVolInfoIn() {
		return readVolumeInfo();
	}
	
	/**
	 * Creates tmp/sys and copies vol_info from ExtManager's extension cache directory into it with
	 * dd. This is the same copy that detectVolumes and findSdcard read.
	 */
	public static void collectSysLogs() {
		File sysDir =  new File(ExtManager.getToolsDirectory() + "/tmp/sys");
		if (!sysDir.exists()) {
			sysDir.mkdirs();
		}
		if (!ensureRoot()) {
			ArrayList<String> logs = new ArrayList<String>();
			logs.add("dd if=" + ExtManager.getExtCacheDir() + "/vol_info of=" + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info");
			runScript(prefixBusybox(logs));
		} else {
			shellWriter.print(busyboxPath + " dd if=" + ExtManager.getExtCacheDir() + "/vol_info of=" + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info\n" + "echo root\n");
			shellWriter.flush();
			readResponse();
		}
	}
	
	/**
	 * Writes a fresh copy of /proc/mounts and returns true when the volume text, used as a regular
	 * expression, appears in it. The copy is deleted after matching. A failed directory creation,
	 * a failed read or an exception gives false.
	 */
	public static boolean findVolume(String volume) {
		boolean exists = false;
		try {
			clearVolumeFiles();
			File sysDir =  new File(ExtManager.getToolsDirectory() + "/tmp/sys");
			if (!sysDir.exists()) {
				if(!sysDir.mkdirs()){
					return false;
				}
			}
			
			byte[] b = new byte[500];
			if (!ensureRoot()) {
				
				ArrayList<String> mount = new ArrayList<String>();
				mount.add("cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
				runScript(prefixBusybox(mount));
			} else {
				shellWriter.print(busyboxPath + " cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
				shellWriter.flush();
				
				try {
					shellOutput.read(b);
				} catch (IOException e) {
					e.printStackTrace();
					return exists;
				}			
				
			}
			if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {
				
				String groupName = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*(" + volume + ").*");
				clearVolumeFiles(); 
				if (groupName != null) {
					return true;
				} 
			}
				
			
			return exists;
		} catch (Exception e) {
			return exists;
		}
		
	}
	
	/**
	 * Finds where the cache block device is mounted. Returns /cache when sd-ext is not mounted,
	 * when the cache device property is missing, and on failures. Otherwise it matches
	 * '<cacheBlock> <mount point> ext or yaffs2' in a mounts copy, so '<cacheBlock> /cache ext4
	 * rw' gives /cache. If the block appears nowhere and mountIfMissing is true, it mounts the
	 * block on /data/local/tmp/tmpcache and returns ExtManager's cache directory.
	 */
	public static String findCacheDevice(boolean mountIfMissing) {
		try {
			if (!sdExtMounted) {
				return "/cache";
			}
			clearVolumeFiles();
			File sysDir =  new File(ExtManager.getToolsDirectory() + "/tmp/sys");
			if (!sysDir.exists()) {
				if(!sysDir.mkdirs()){
					return "/cache";
				}
			}
			
			byte[] b = new byte[500];
			if (!ensureRoot()) {
				ArrayList<String> mount = new ArrayList<String>();
				mount.add("cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
				runScript(prefixBusybox(mount));
			} else {
				shellWriter.print(busyboxPath + " cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
				shellWriter.flush();
			
				try {
					shellOutput.read(b);
				} catch (IOException e) {
					e.printStackTrace();
					return "/cache";
				}			
				
			}
			String cacheBlock = ExtManager.getDeviceProperty("cache");
			String  groupName ;
			String  groupName2;
			
			if (cacheBlock == null) {
				return "/cache";
			}
			
			if (!new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {
				return "/cache";
			}
			
			// cacheBlock is inserted into the pattern as regular-expression text; the captured
			// group is the mount point path.
			groupName = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", cacheBlock + "[^a-zA-Z0-9%]+(/[/a-zA-Z0-9]+)[^a-zA-Z0-9]+(ext|yaffs2).*");				
			
			if (groupName != null) {
				clearVolumeFiles(); 
				return groupName;
			} else {
				
				if (cacheBlock != null) {
					try {
						//check for existance of cache partition
						groupName2 = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*(" + cacheBlock + ").*");
					} catch (Exception e) {
						groupName2 = null;	
					}
							
						if (groupName2 == null && mountIfMissing) {
							//none found, mount the cache partition on a temporary dir
							tmpCacheDir = "/data/local/tmp/tmpcache";
							cacheDevice = cacheBlock;
							if (tmpCacheDir != null) {
								// This local variable shadows the cacheFsType field, which stays
								// unchanged. It takes the system type, or yaffs2 when the system
								// is not ext.
								String cacheFsType = systemFsType;
								if (!systemIsExt) {
									cacheFsType = "yaffs2";
								}
								ArrayList<String> cacheMount = new ArrayList<String>();
								if (!ensureRoot()) {
									cacheMount.add("mkdir -p " + tmpCacheDir);
									cacheMount.add("mount -o rw -t " + cacheFsType + " " + cacheDevice + " " + tmpCacheDir);
									if (runScript(prefixBusybox(cacheMount))) {
										final String cacheDevQ;
										// Recursing with false rechecks the mounts without
										// mounting again, so the recursion stops after one level.
										// Only a mount point other than /cache becomes
										// ExtManager's cache directory.
										cacheDevQ = findCacheDevice(false);									
										if (cacheDevQ != null) {
											if (!cacheDevQ.equals("/cache")) {
												ExtManager.setCacheDir(tmpCacheDir);
											}
										}
									}								
								} else {
									shellWriter.print(busyboxPath + " mkdir -p " + tmpCacheDir + "\n" + "echo root\n");
									shellWriter.flush();
									readResponse();
									shellWriter.print(busyboxPath + " mount -o rw -t " + cacheFsType + " " + cacheDevice + " " + tmpCacheDir + "\n" + "echo root\n");
									shellWriter.flush();
									shellWriter.flush();
									readResponse();
									final String cacheDevQ;
									cacheDevQ = findCacheDevice(false);						
									if (cacheDevQ != null) {
										if (!cacheDevQ.equals("/cache")) {
											ExtManager.setCacheDir(tmpCacheDir);
										}
									}
								}
								
							} 
							
							return ExtManager.getCacheDir();
						} else {
							clearVolumeFiles();
							return "/cache";
						}
				} else {
					clearVolumeFiles();
					return "/cache";
				}
			} 
		} catch (Exception e) {
			clearVolumeFiles();
			return "/cache";
		}
	}
	
	/**
	 * Unmounts through the root shell and returns whether umount reported status 0. Without a root
	 * shell it returns false.
	 */
	static boolean unmount(String mountPoint) {
		if (!ensureRoot()) {
			return false;
		} else {
			waitForPrompt();
			shellWriter.print(busyboxPath + " umount " + mountPoint + "\n" + mresultCommand);
			shellWriter.flush();
			return readMresult();	
		}
	}
	
	/**
	 * Mounts an ext4 block read-write, creating the mount point first. If that fails, it recreates
	 * the directory and tries read-only with the shell's own mount instead of busybox. Returns
	 * whether either mount reported status 0.
	 */
	private static boolean mountExt4(String block, String mountPoint) {
		if (!ensureRoot()) {
			return false;
		} else {
			waitForPrompt();	
			
			shellWriter.print(busyboxPath + " mkdir -p " + mountPoint + "\n" + mresultCommand);
			shellWriter.flush();
			readMresult();
			waitForPrompt();	
			shellWriter.print(busyboxPath + " mount -o rw -t ext4 " + block + " " + mountPoint + "\n" + mresultCommand);
			shellWriter.flush();
			boolean result = readMresult();	
			if (!result) {
				waitForPrompt();	
				shellWriter.print(busyboxPath + " mkdir -p " + mountPoint + "\n" + mresultCommand);
				shellWriter.flush();
				readMresult();
				waitForPrompt();	
				shellWriter.print("mount -o ro -t ext4 " + block + " " + mountPoint + "\n" + mresultCommand);
				shellWriter.flush();
				result = readMresult();	
			}	
			return result;
		}
	}
	
	/**
	 * Runs busybox touch -e on the path through the root shell, then consumes output line by line
	 * until a line containing 'result' appears. End of stream, an exception or a missing root
	 * shell give false.
	 */
	private static boolean checkFileExists(String file) {
		try {
			if (!ensureRoot()) {
				return false;
			}
			shellWriter.print(busyboxPath + " touch -e " + file + "\n" + "echo result: $?\n");
			shellWriter.flush();
			BufferedReader br;
			String b;		
			try {
				br = new BufferedReader(new InputStreamReader(shellOutput));
				while (true) {
					b = br.readLine();
					if (b == null) {
						return false;
					} else {
						if (b.contains("result")) {
							if (b.equals("result 0")) {	
								return true;
							} else {
								return false;
							}
						}
					}
				}	
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception ex) {return false;}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Looks for a secondary sdcard mount. The candidate fragments are the external storage path
	 * with primary replaced by secondary, ExtManager's sd paths when there is more than one, and
	 * then fixed names. Each candidate is matched against a mounts copy, first as a vfat mount and
	 * then as a vold ext mount. The loop stops at the first match that findVolume confirms.
	 */
	public static boolean findSdcard() {
		boolean sdcardFound = false;
		try {
			String mount = null;
			ArrayList<String> sdGuesses = new ArrayList<String>();
			if (ExtManager.getExternalStorage() != null) {
				if (ExtManager.getExternalStorage().contains("primary")) {
					sdGuesses.add(ExtManager.getExternalStorage().replace("primary", "secondary"));
				}
			}
			if (ExtManager.getSdPaths() != null) {
				if (ExtManager.getSdPaths().size() > 1) {
					sdGuesses.addAll(ExtManager.getSdPaths());
				}
			}
			sdGuesses.add("storage/sdcard1");
			sdGuesses.add("sdcard/ext");
			sdGuesses.add("sdcard1");
			sdGuesses.add("legacy1");
			sdGuesses.add("storage/ext");
			sdGuesses.add("/mnt/sdcard/ext_sd");
			
			clearVolumeFiles();
			File sysDir =  new File(ExtManager.getToolsDirectory() + "/tmp/sys");
			if (!sysDir.exists()) {
				if(!sysDir.mkdirs()){
					return false;
				}
			}
			
			byte[] b = new byte[500];
			if (!ensureRoot()) {
				
				ArrayList<String> mountCommands = new ArrayList<String>();
				mountCommands.add("dd if=" + ExtManager.getExtCacheDir() + "/vol_info of=" + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info");
				mountCommands.add("cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
				runScript(prefixBusybox(mountCommands));
			} else {
				checkFileExists("/proc/emmc");

				shellWriter.print(busyboxPath + " cat /proc/mounts >> " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
				shellWriter.flush();
			
				try {
					shellOutput.read(b);
				} catch (IOException e) {
					e.printStackTrace();
					return sdcardFound;
				}			
				
			}

			if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {

				for (String guess : sdGuesses) {
					mount = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*[^a-zA-Z0-9\\:\\-/]+(.*" + guess + "[a-zA-Z0-9\\-/]*)[^a-zA-Z0-9\\-/]+.*vfat.*");
					if (mount == null) {
						mount = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*vold.*[^a-zA-Z0-9\\:\\-/]+(.*" + guess +"[a-zA-Z0-9\\-/]*)[^a-zA-Z0-9\\-/]+.*ext.*");	
					}
					if (mount != null) {
						if (findVolume(mount)) {
							break;
						}
					}
				}
			}
			clearVolumeFiles();
			// After a break, mount holds the confirmed path; otherwise it holds whatever the last
			// candidate matched. A non-null value is stored in ExtManager.mountPoint.
			if (mount != null) {
				ExtManager.mountPoint = mount;
				sdcardFound = true;
			} else {
				sdcardFound = false;
			}
			return sdcardFound;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * Rebuilds every volume field. It copies vol_info and /proc/mounts into tmp/sys, checks
	 * /proc/emmc for the system_lib device properties, and resets all types and sizes. It then
	 * reads the system, data, cache, sd-ext and sd-ext2 filesystem types from vol_info and then
	 * from the mounts copy, and measures sizes with StatFs. Missing sd-ext sizes are filled by
	 * searching the mounts for the p2 and p3 partitions, mounting them temporarily when needed.
	 * Returns false only when tmp/sys cannot be created or a root-shell read fails.
	 */
	public static boolean detectVolumes() {
		clearVolumeFiles();
		scanning = true;
		File sysDir =  new File(ExtManager.getToolsDirectory() + "/tmp/sys");
		if (!sysDir.exists()) {
			if(!sysDir.mkdirs()){
				return false;
			}
		}
		
		byte[] b = new byte[500];
		if (!ensureRoot()) {
			
			ArrayList<String> mount = new ArrayList<String>();
			mount.add("dd if=" + ExtManager.getExtCacheDir() + "/vol_info of=" + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info");
			mount.add("cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in");
			runScript(prefixBusybox(mount));
		} else {
			// Only the root path probes sdcard partitions 2 and 3, which also records their device
			// paths for the temporary mounts further down.
			sdExtMountable = probeSdPartition("2");
			sdExt2Mountable = probeSdPartition("3");
			checkFileExists("/proc/emmc");
			
			shellWriter.print(busyboxPath + " dd if=" + ExtManager.getExtCacheDir() + "/vol_info of=" + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info\n" + "echo root\n");
			shellWriter.flush();
		
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}					
			// The redirect appends, but clearVolumeFiles at the start removed the old copy, so the
			// file holds a single dump.
			shellWriter.print(busyboxPath + " cat /proc/mounts >> " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
			shellWriter.flush();
		
			try {
				shellOutput.read(b);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}	
			
		}
		systemLibFound = false;
		systemLib2Found = false;
		// The emmc check needs a device codename longer than two characters and a system_lib
		// property other than false.
		if (ExtManager.getDeviceCodename() != null) {
			
			if (ExtManager.getDeviceCodename().length() > 2) {
				if (!ExtManager.getDeviceProperty("system_lib").equals("false")) {
					if (!ensureRoot()) {
						ArrayList<String> emmcList = new ArrayList<String>();
						emmcList.add("cat /proc/emmc >> " + ExtManager.getToolsDirectory() + "/tmp/sys/emmc");
						runScript(prefixBusybox(emmcList));
					} else {
						shellWriter.print(busyboxPath + " cat /proc/emmc >> " + ExtManager.getToolsDirectory() + "/tmp/sys/emmc\n" + "echo root\n");
						shellWriter.flush();
						readResponse();
					}
			
					File emmc;
					try {
						emmc = new File(ExtManager.getToolsDirectory() + "/tmp/sys/emmc");
						
						if (emmc.exists()) {
							String groupName = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/emmc", ExtManager.getDeviceProperty("system_lib") +".+(lib).*");
							if (groupName != null) {
								systemLibFound = true;
							} else if (!ExtManager.getDeviceProperty("system_lib2").equals("false")) {
								groupName = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/emmc", ExtManager.getDeviceProperty("system_lib2") +".+(lib).*");
								if (groupName != null) {
									systemLib2Found = true;
								}
							}
							emmc.delete();
						}
					} catch (Exception e) {}
				}
			}
		}
		// Everything is reset before parsing, so a field the new scan cannot find reads null or
		// zero instead of its old value. The sdcard sizes are not reset here because both branches
		// below remeasure them.
		systemFsType = null;
		dataFsType = null;
		cacheFsType = null;
		sdExtFsType = null;
		sdExt2FsType = null;
		systemFree = 0;
		dataFree = 0;
		cacheFree = 0;
		sdExtFree = 0;
		sdExt2Free = 0;
		systemTotal = 0;
		cacheTotal = 0;
		dataTotal = 0;
		sdExt2Total = 0;
		sdExtTotal = 0;
		extFree = 0;
		if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info").exists()) {
			// The pattern takes the first word of letters followed by digits 2 to 4 after the
			// mount point, so '/system ext4 rw' gives ext4 and '/cache yaffs2' gives yaffs2. A
			// vfat sdcard has no such digit, so sdcardFsType falls back to fat32.
			systemFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*/system[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			dataFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*/data[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			cacheFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*/cache[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			sdExtFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*/sd-ext[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			sdExt2FsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*/sd-ext2[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			sdcardFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*/sdcard[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			if (sdcardFsType == null) {
				sdcardFsType = new String("fat32");	
			}	
		}  
		
		// The mounts copy is the fallback when vol_info is missing or lacks any of the system,
		// data or cache types. The sd-ext types are filled from it only if still null.
		if (systemFsType == null || dataFsType == null || cacheFsType == null) {
			systemFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*/system[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			dataFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*/data[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");	
			cacheFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*/cache[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			if (sdExtFsType == null) {
				sdExtFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*/sd-ext[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");	
			}
			if (sdExt2FsType == null) {
				sdExt2FsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*/sd-ext2[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
			}
		}
		
		// Without both the system and data types, only sizes are measured; systemIsExt and the
		// sd-ext mounted flags keep their old values, and scanning stays true.
		if (systemFsType == null || dataFsType == null) {
			
			File sysFile  = new File("/system");	
			systemFree = (int) getFreeMb(sysFile);
			systemTotal = (int) getTotalMb(sysFile);
			File dataFile  = new File("/data");	
			dataFree = (int) getFreeMb(dataFile);
			dataTotal = (int) getTotalMb(dataFile);
			File cacheFile  = new File("/cache");	
			cacheFree = (int) getFreeMb(cacheFile);
			cacheTotal = (int) getTotalMb(cacheFile);
			File sdExtFile  = new File("/sd-ext");	
			File sdExt2File  = new File("/sd-ext2");	
			
			if (sdExtFile.exists()) {
				sdExtFree = (int) getFreeMb(sdExtFile);
				sdExtTotal = (int) getTotalMb(sdExtFile);
			}
			if (sdExt2File.exists()) {
				sdExt2Free = (int) getFreeMb(sdExt2File);	
				sdExt2Total = (int) getTotalMb(sdExt2File);
			}
			
			File sdcardFile  = Environment.getExternalStorageDirectory();	
			sdcardFree = (int) getFreeMb(sdcardFile);
			sdcardTotal = (int) getTotalMb(sdcardFile);
			
			
		} else {
			// sd-ext counts as mounted only when partition 2 answered the probe and an ext2 to
			// ext4 type appears on a /sd-ext line.
			if (!sdExtMountable) {
				sdExtMounted = false;
				sdExt2Mounted = false;
			} else {
				if (sdExtFsType == null) {
					sdExtFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*/sd-ext.+(ext[2-4]+).*");
					sdExt2FsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*/sd-ext2.+(ext+[2-4]+).*");
					if (sdExtFsType == null) {
						sdExtMounted = false;
					} else {
						sdExtMounted = true;
					}
				} else {
					sdExtMounted = true;
				}
				if (sdExt2FsType == null) {
					sdExt2Mounted = false;
				} else {
					sdExt2Mounted = true;
				}
			}
			
			// A non-ext system forces cacheFsType to yaffs2, whatever was parsed for cache.
			if (systemFsType.matches("ext.*")) {
				systemIsExt = true;
			} else {
				systemIsExt = false;
				cacheFsType = "yaffs2";
			}
			scanning = false;
			File sysFile  = new File("/system");	
			systemFree = (int) getFreeMb(sysFile);
			systemTotal = (int) getTotalMb(sysFile);
			File dataFile  = new File("/data");	
			dataFree = (int) getFreeMb(dataFile);
			dataTotal = (int) getTotalMb(dataFile);
			File cacheFile  = new File("/cache");	
			cacheFree = (int) getFreeMb(cacheFile);
			cacheTotal = (int) getTotalMb(cacheFile);
			File sdExtFile  = new File("/sd-ext");	
			File sdExt2File  = new File("/sd-ext2");	
			if (sdExtFile.exists()) {
				sdExtFree = (int) getFreeMb(sdExtFile);
				sdExtTotal = (int) getTotalMb(sdExtFile);
				sdExtMounted = true;
			} 
			if (sdExt2File.exists()) {
				sdExt2Free = (int) getFreeMb(sdExt2File);	
				sdExt2Total = (int) getTotalMb(sdExt2File);
				sdExt2Mounted = true;
			} 
			File sdcardFile  = Environment.getExternalStorageDirectory();	
			sdcardFree = (int) getFreeMb(sdcardFile);
			sdcardTotal = (int) getTotalMb(sdcardFile);
			if (ExtManager.isInternalSdcard() && ExtManager.isSdcardMounted()) {
				getTotalMb(new File(ExtManager.getSdcardPath()));
				extFree = (int) getFreeMb(new File(ExtManager.getSdcardPath()));
			} 
			
			// When the type is still unknown, finding a mounted p2 partition is enough to mark
			// sd-ext as mounted; its size is read at that mount point.
			if (sdExtFsType == null && sdExtMountable ) {
				String blockPartition = findSdExtDevice();
				if (blockPartition != null) {
					sdExtMounted = true;
					sdExtFsType = findSdExtFromMounts();
					try {
						sdExtFree = (int) getFreeMb(new File(blockPartition));
						sdExtTotal = (int) getTotalMb(new File(blockPartition));	
					} catch (Exception e) {
			
					}
				}	
			}
		}
		
		boolean mountedSdext = false;
		
		String blockPartition;
		// Second chance for sd-ext when its free size, total size or type is missing. First it
		// looks for its mount point. If there is none, it mounts the probed partition read-write
		// at /sdext_tmp, refreshes the mounts copy, reads the type and size there, and unmounts it
		// again. If sd-ext is mountable but no mount point is found and the temporary mount fails,
		// sizes come from /data/sd.
		if (sdExtFree == 0 || sdExtTotal == 0 || sdExtFsType == null) {
			if (sdExtMountable) {
				blockPartition = findSdExtDevice();
				if (blockPartition == null) {
					// / is made writable around mountExt4 because the temporary mount point is
					// created at the filesystem root.
					remountRw("/", busyboxPath);
					if (mountExt4(sdExtPartition, "/sdext_tmp")) {			
						// Refreshing the mounts copy lets the type lookups below find the
						// /sdext_tmp line.
						shellWriter.print(busyboxPath + " cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
						shellWriter.flush();
						readResponse();
						sdExtMounted = true;
						blockPartition = "/sdext_tmp";
						mountedSdext = true;
					}
					remountRo("/", busyboxPath);
				} 		
				
				if (blockPartition != null) {
					if (sdExtFsType == null) {
						sdExtFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*" + blockPartition + "[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
						if (sdExtFsType == null) {
							sdExtFsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*" + blockPartition + "[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
						}
					}
			
					sdExtMounted = true;
					
					if (sdExtFsType == null) {
						sdExtFsType = findSdExtFromMounts();
					}
					
					try {
						sdExtFree = (int) getFreeMb(new File(blockPartition));
						sdExtTotal = (int) getTotalMb(new File(blockPartition));	
					} catch (Exception e) {
			
					}
					// Only a mount made here is undone; a partition that was already mounted stays
					// mounted.
					if (mountedSdext) {
						unmount(blockPartition);
					}
				} else {
					sdExtFree = (int) getFreeMb(new File("/data/sd"));	
					sdExtTotal = (int) getTotalMb(new File("/data/sd"));
				}
			}
		}
		
		mountedSdext = false;
		
		// Same procedure for sd-ext2, using partition p3 and /sdext2_tmp. The device guess is the
		// sdcard property plus p3, or the text before /sd-ext2 in vol_info.
		if (sdExt2Free == 0 || sdExt2Total == 0 || sdExt2FsType == null) {
			if (sdExt2Mountable) {
				String mountsPath = "/proc/mounts";
				if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {
					mountsPath = ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in";
				}
				String partitionGuess = ExtManager.getDeviceProperty("sdcard");
				
				if (partitionGuess != null) {
					partitionGuess += "p3";
				}
				
				if (partitionGuess == null) {
					partitionGuess =  FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", "(.*)[^a-zA-Z0-9]+/sd-ext2[^a-zA-Z]+.*");
				}	
				
				if (partitionGuess != null) {
					blockPartition = FileHelper.readMatchingGroup(mountsPath, partitionGuess + "[^a-zA-Z0-9%]+(/[/a-zA-Z\\-0-9]+)[^a-zA-Z0-9]+ext.*");									
				} else {					
					blockPartition = FileHelper.readMatchingGroup(mountsPath, "/dev/block/.*p3[^a-zA-Z0-9/%]+(/system/.*)[^a-zA-Z0-9/]ext.*");
				} 
			
				if (blockPartition == null) {
					blockPartition = FileHelper.readMatchingGroup(mountsPath, "/dev/block/.*p3[^a-zA-Z0-9/%]+(/data/.*)[^a-zA-Z0-9/]ext.*");	
				}
				if (blockPartition == null) {
					remountRw("/", busyboxPath);
					if (mountExt4(sdExt2Partition, "/sdext2_tmp")) {
						blockPartition = "/sdext2_tmp";
						shellWriter.print(busyboxPath + " cat /proc/mounts > " + ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in" + "\necho root\n");
						shellWriter.flush();
						readResponse();
						sdExt2Mounted = true;
						mountedSdext = true;
					}	
					remountRo("/", busyboxPath);
				}
				if (blockPartition != null) {
					if (sdExt2FsType == null) {
						sdExt2FsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", ".*" + blockPartition + "[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
						if (sdExt2FsType == null) {
							sdExt2FsType = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in", ".*" + blockPartition + "[^a-zA-Z]+([a-zA-Z]+[2-4]+).*");
						}
					}
				
					sdExt2Mounted = true;
					
					if (sdExt2FsType == null) {
						String extPathway;
						extPathway = "/proc/mounts";
						if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {
							extPathway = ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in";
						}
						sdExt2FsType = FileHelper.readMatchingGroup(extPathway, "/dev/block/.*p3[^a-zA-Z0-9/%]+/system/.*[^a-zA-Z0-9/](ext[2-4])");	
						if (sdExt2FsType == null) {
							sdExt2FsType = FileHelper.readMatchingGroup(extPathway, "/dev/block/.*p3[^a-zA-Z0-9/%]+/data/.*[^a-zA-Z0-9/](ext[2-4])");	
						}
					}
					try {
						sdExt2Free = (int) getFreeMb(new File(blockPartition));
						sdExt2Total = (int) getTotalMb(new File(blockPartition));
					} catch (Exception e) {}
					if (mountedSdext) {
						unmount(blockPartition);
					}
				}
			}	
		}
		// Removes the scratch copies; the emmc copy was already removed inside its own check.
		clearVolumeFiles();

		return true;
	}	
	
	
	/**
	 * Same marker handshake as syncShell: it echoes 'fin' plus a random number and drops every
	 * line until the marker comes back, so output left by earlier commands cannot be mistaken for
	 * the next reply.
	 */
	private static void waitForPrompt() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(shellOutput));
			String b;
			String cmdStr;
			int rand = (int)((Math.random() * 899999) + 2);
			cmdStr = "fin" + String.valueOf(rand);
			shellWriter.print("echo " + cmdStr + "\n");
			shellWriter.flush();
			while(true) {
				b = br.readLine();
				if(b.equals(cmdStr)) {
					return;
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Echoes a marker and reads up to it, remembering the last 'mresult:' line seen: 'mresult: 0'
	 * sets true and any other status sets false. With one status line such as 'mresult: 1' before
	 * the marker it returns false, and with none it also returns false. End of stream or an
	 * exception returns the value reached so far.
	 */
	private static boolean readMresult() {
		String b;
		boolean finished = false;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(shellOutput));
			String cmdStr;
			int rand = (int)((Math.random() * 899999) + 2);
			cmdStr = "fin" + String.valueOf(rand);
			shellWriter.print("echo " + cmdStr + "\n");
			shellWriter.flush();
			finished = false;
			while(true) {
				b = br.readLine();
				if(b.equals(cmdStr)) {
					return finished;
				}
				if (b.contains("mresult: 0")) {
					finished = true;
				} else if (b.contains("mresult:")) {
					finished = false;
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			return finished;
		}
	}

	/**
	 * Checks that a partition of the sdcard device exists by listing it through the root shell;
	 * sdcard property X and number 2 give Xp2. On status 0, partition 2 is saved as sdExtPartition
	 * and partition 3 as sdExt2Partition. Without the property or a root shell it returns false.
	 */
	private static boolean probeSdPartition(String partitionNumber) {
		String partitionToCheck = ExtManager.getDeviceProperty("sdcard");
		if (partitionToCheck != null) {
			partitionToCheck = new String(partitionToCheck + "p" + partitionNumber);
			if (ensureRoot()) {
				waitForPrompt();
				shellWriter.print(busyboxPath + " ls " + partitionToCheck + "\n" + mresultCommand);
				shellWriter.flush();
				boolean result = readMresult();
				if (result && partitionNumber.equals("2")) {
					sdExtPartition = partitionToCheck;
				}
				if (result && partitionNumber.equals("3")) {
					sdExt2Partition = partitionToCheck;
				}
				return result;
			}
		}
		return false;
	}
	
	/**
	 * Returns the mount point of the sd-ext partition, or null. The device name is the sdcard
	 * property plus p2, or the text before /sd-ext in vol_info, and its mount point must be
	 * followed by an ext type. With no device name, or when that lookup fails, any /dev/block p2
	 * device mounted under /system/ and then under /data/ on ext is accepted.
	 */
	private static String findSdExtDevice() {
		String pathString = "/proc/mounts";
		if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {
			pathString = ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in";
		}
		
		String partitionGuess = ExtManager.getDeviceProperty("sdcard");
		
		if (partitionGuess != null) {
			partitionGuess += "p2";
		}
		
		if (partitionGuess == null) {
			partitionGuess =  FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info", "(.*)[^a-zA-Z0-9]+/sd-ext[^a-zA-Z]+.*");
		}	
		
		String groupName = null;
		
		if (partitionGuess != null) {
			groupName = FileHelper.readMatchingGroup(pathString, partitionGuess + "[^a-zA-Z0-9%]+(/[/a-zA-Z\\-0-9]+)[^a-zA-Z0-9]+ext.*");									
		} else {					
			groupName = FileHelper.readMatchingGroup(pathString, "/dev/block/.*p2[^a-zA-Z0-9/%]+(/system/.*)[^a-zA-Z0-9/]ext.*");
		} 
		
		if (groupName == null) {
			groupName = FileHelper.readMatchingGroup(pathString, "/dev/block/.*p2[^a-zA-Z0-9/%]+(/data/.*)[^a-zA-Z0-9/]ext.*");	
		}
		return groupName;
	}
	
	/**
	 * Returns ext2, ext3 or ext4 for a /dev/block p2 device mounted under /system/, or else under
	 * /data/. It reads the mounts copy when present and /proc/mounts otherwise, and returns null
	 * when neither line exists.
	 */
	private static String findSdExtFromMounts() {
		
		String pathString = "/proc/mounts";
		if (new File(ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in").exists()) {
			pathString = ExtManager.getToolsDirectory() + "/tmp/sys/vol_info_in";
		}
		
		String findFsType = FileHelper.readMatchingGroup(pathString, "/dev/block/.*p2[^a-zA-Z0-9/%]+/system/.*[^a-zA-Z0-9/](ext[2-4])");
		if (findFsType == null) {
			findFsType = FileHelper.readMatchingGroup(pathString, "/dev/block/.*p2[^a-zA-Z0-9/%]+/data/.*[^a-zA-Z0-9/](ext[2-4])");
		}
		
		return findFsType;
		
	}
	
    
	/**
	 * Free space available to this app, in megabytes: block size times available blocks, divided
	 * by 1048576. For example, 4096-byte blocks with 2560 available give 10.0. Both factors are
	 * widened to long before multiplying so large volumes do not overflow int. A missing path
	 * gives 0.
	 */
	private static float getFreeMb(File folder) {  
        if (folder.exists()) {
        	StatFs stat = new StatFs(folder.getPath());
            long free = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            return free / 1048576f;
        }
        return 0f;
    }

    /**
     * Same as getFreeMb but with the total block count; 4096-byte blocks and 262144 blocks give
     * 1024.0.
     */
    private static float getTotalMb(File folder) {
    	if (folder.exists()) {
            StatFs stat = new StatFs(folder.getPath());
            long total = (long) stat.getBlockSize() * (long) stat.getBlockCount();
            return total / 1048576f;
        }
        return 0f;
    }

    /**
     * Deletes a path recursively. Only paths starting with /system get a /system remount, while
     * the recovery cache remount uses a substring test. The root path also remounts /cache for
     * paths starting with /cache and returns /system to read-only. Returns true when the path no
     * longer exists as seen from this process.
     */
    public static boolean deleteFile(String fileName) {
    	if (!ensureRoot()) {
    		ArrayList<String> delete = new ArrayList<String>();
    		if (fileName.matches("/system.*")) {
    			delete.add("mount -o rw,remount /system");
    		}
    		delete.add("rm -Rf " + fileName);
    		if (fileName.matches("/system.*")) {
        		delete.add("mount -o ro,remount /system");
    		}
    		if (!ExtManager.getRecoveryCacheDir().equals("/cache") && fileName.contains(ExtManager.getRecoveryCacheDir())) {
    			delete.add("mount -o rw,remount " + ExtManager.getRecoveryCacheDir());
    		}
    		runScript(prefixBusybox(delete));
    	} else {
    		if (fileName.matches("/system.*")) {
    			remountRw("/system", busyboxPath);
    		}
    		if (fileName.matches("/cache.*")) {
    			remountRw("/cache", busyboxPath);
    		}
    		if (!ExtManager.getRecoveryCacheDir().equals("/cache") && fileName.contains(ExtManager.getRecoveryCacheDir())) {
    			remountRw(ExtManager.getRecoveryCacheDir(), busyboxPath);
    		}
    		// The rm is followed by echo root, so the single read waits until the deletion has
    		// finished.
    		shellWriter.print(busyboxPath + " rm -Rf " + fileName + "\n");
    		shellWriter.flush();
    		shellWriter.print("echo root\n");
    		shellWriter.flush();
    		byte[] b = new byte[500];	
       		try {
    			shellOutput.read(b);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}if (fileName.matches("/system.*")) {
    			remountRo("/system", busyboxPath);
    		}
    		shellWriter.flush();
    	}
		File deleted = new File(fileName);
		return !deleted.exists();  	
    }
    
    public static void removeFile(String fileName) {
    	deleteFile(fileName);
    }
    
    /**
     * Copies ExtManager's last log into the tools directory. The script path returns the script's
     * result. The root path returns whether tools/last_log exists after one reply has been read.
     */
    public static boolean backupLog() {
		String backupPath = ExtManager.getToolsDirectory() + "/last_log";
		if (!ensureRoot()) {
			ArrayList<String> backup = new ArrayList<String>();
		    backup.add("cp -f " + ExtManager.getLastLogPath() + " " + ExtManager.getToolsDirectory());
		    return runScript(prefixBusybox(backup));
    	} else {
    		shellWriter.print(busyboxPath + " cp -f " + ExtManager.getLastLogPath() + " " + ExtManager.getToolsDirectory() +"\n" + "echo root\n");
    		shellWriter.flush();
    		byte[] b = new byte[500];	
       		try {
    			shellOutput.read(b);
    		} catch (IOException e) {
    			e.printStackTrace();
    			return false;
    		} 
       		File deleted = new File(backupPath);
    		if (deleted.exists()) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    }
    
    public static boolean fetchLastLog() {
    	return backupLog();
    }
    
    /**
     * Copies the last log to path. The root path waits for the copy's status but decides by
     * whether path exists afterwards.
     */
    public static boolean copyLogTo(String path) {
		if (!ensureRoot()) {
			ArrayList<String> backup = new ArrayList<String>();
		    backup.add("cp -f " + ExtManager.getLastLogPath() + " " + path);
		    return runScript(prefixBusybox(backup));
    	} else {
    		waitForPrompt();
    		shellWriter.print(busyboxPath + " cp -f " + ExtManager.getLastLogPath() + " " + path + "\n" + mresultCommand);
    		shellWriter.flush();
    		readMresult();
    		return new File(path).exists();
    	}
    }
    
    public static boolean isRooted() {
    	return rooted;
    }
    
    public static boolean isRootShell() {
    	return rootShellOk;
    }
   
    public static boolean hasRootAccess() {
    	return isRooted();
    }
    
    // root works, but only through su -c scripts, not through the persistent root shell
    public static boolean isRootTraditional() {
    	return rooted && !rootShellOk;
    }
    
    /**
     * True only when both the busybox and toolbox paths are executable by this app's process.
     */
    public static boolean isBoxesSetup() {
    	return new File(busyboxPath).canExecute() && new File(toolboxPath).canExecute();
    }
   
	public static String getBusyboxPath() {
		return busyboxPath;
	}

	/**
	 * Runs busyboxPath with no arguments and appends its first output line, giving 'path, first
	 * line'. Any failure returns the path alone.
	 */
	public static String getBusyboxInfo() {
		String info = busyboxPath;
		try {
			Process bbProcess = Runtime.getRuntime().exec(new String[] {busyboxPath});
			BufferedReader br = new BufferedReader(new InputStreamReader(bbProcess.getInputStream()));
			String version = br.readLine();
			if (version != null) {
				info += ", " + version;
			}
			br.close();
			bbProcess.destroy();
		} catch (Exception e) {}
		return info;
	}

	public static String getShellPath() {
		return shellPath;
	}
	
	public static String getShellInfo() {
		return shellPath + ", args: " + Arrays.toString(shellArgs);
	}
	
	/**
	 * Replaces the one-shot root prefix used throughout the class. Passing null makes the next
	 * runScript or ensureRoot call detect it again.
	 */
	public static void setShellArgs(String[] args) {
		shellArgs = args;
	}

	/**
	 * Copies source to destination with dd in 262144-byte blocks, then overwrites source with
	 * zeros from /dev/zero, with rmt_storage stopped first. The script path zeroes only when the
	 * copy script succeeded and destination exists. The root path logs the zeroing to dd.log and
	 * returns true when a line there starts with digits and mentions bytes. Any exception returns
	 * false.
	 */
	public static boolean ddImage(String source, String destination) {
		boolean maybe = false;
		ArrayList<String> ddCommands = new ArrayList<String>();
		File ddLog = null;
		try {
			
			ddLog = new File(ExtManager.getToolsDirectory() + "/dd.log");
			if (ddLog.exists()) {
				ddLog.delete();
			}	
			if (!ensureRoot()) {
				ddCommands.add("stop rmt_storage\n");
				ddCommands.add("rm " + destination + "\n");
				ddCommands.add("dd if=" + source + " of=" + destination + " bs=262144\n" );
				if (runScript(ddCommands)) {
					if (new File(destination).exists()) {
						ddCommands.clear();
						ddCommands.add("dd of=" + source + " if=/dev/zero\n"); 
						if (runScript(ddCommands)) {
							maybe = true;
						}
					}
				}
			} else { 
				File dest = new File(destination);
				// Removing the old destination first lets the exists check below show that dd
				// created it.
				if (dest.exists()) {
					dest.delete();
				}
				
				shellWriter.print(busyboxPath + " dd if=" + source + " of=" + destination + " bs=262144\n" + mresultCommand);
				shellWriter.flush();
				waitForPrompt();
				if (new File(destination).exists()) {
					
					shellWriter.print("stop rmt_storage\necho root\n");
					shellWriter.flush();
					waitForPrompt();
					shellWriter.print(busyboxPath + " dd of=" + source + " if=/dev/zero bs=262144 >> " + ExtManager.getToolsDirectory() + "/dd.log 2>&1\n" + mresultCommand);
					shellWriter.flush();
					waitForPrompt();

					ddLog = new File(ExtManager.getToolsDirectory() + "/dd.log");
					if (ddLog.exists()) {
						String copied = FileHelper.readMatchingGroup(ExtManager.getToolsDirectory() + "/dd.log", "^([1-9]+).*bytes.*");
						if (copied != null) {
							ddLog.delete();
							maybe = true;
						} else {
							ddLog.delete();
						}
					} 
				}
			}
				
		} catch (Exception e) {
			
		}
		return maybe;
	}
	
	/**
	 * Sends exit to the root shell, then ends this app's process with Runtime.exit(0). runtime is
	 * assigned only when ensureRoot started a shell.
	 */
	public static void exitShell() {
		try {
			shellWriter.print("exit\n");
			shellWriter.flush();
			runtime.exit(0);
		} catch (Exception e) {
			try {
				runtime.exit(0);
			} catch (Exception e2) {}
		}
	}

	public static void shutdownShell() {
		exitShell();
	}

	public static String getCacheDevice() {
		return cacheDevice;
	}

	public static String getCacheNotMounted() {
		return getCacheDevice();
	}

	/**
	 * The only place that sets rbReady; reboot and rebootMode then use the rb helper from the
	 * files directory.
	 */
	public static void markRebootHelper() {
		rbReady = true;
	}

	public static int getExtFree() {
		return extFree;
	}
	public static String getSdExtPartition() {
		return sdExtPartition;
	}
	
	public static String getSdExt2Partition() {
		return sdExt2Partition;
	}
	
	public static String getSdextDevice() {
		return getSdExtPartition();
	}
	
	public static String getSdext2Device() {
		return getSdExt2Partition();
	}
	
	public static boolean isSdExtMountable() {
		return sdExtMountable;
	}
	
	public static boolean isSdExt2Mountable() {
		return sdExt2Mountable;
	}
	
	/**
	 * Unlike hasSdExt, which reports the mounted flag, this reports whether partition 2 answered
	 * the probe.
	 */
	public static boolean hasSdext() {
		return isSdExtMountable();
	}
	
	public static boolean hasSdext2() {
		return isSdExt2Mountable();
	}
	
	public static String getSdcardFsType() {
		return sdcardFsType;
	}
	
}
