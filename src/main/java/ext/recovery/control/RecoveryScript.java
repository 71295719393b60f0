/*
 * Queues recovery operations as XML action elements and writes them out as one control document.
 * Each add method builds an action through startAction, addParameter and commitAction, so
 * plgActions holds actions in call order. Partition formats, cache wipes and native items instead
 * go into two parallel lists, which build turns into one format action. build stores a fixed
 * execution order in id attributes, wraps everything under an "actions" root and hands the
 * document to ExtManager. The flags and paths record what was queued, for later queries.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RecoveryScript
{
	/**
	 * These are static, so every instance shares them. The constructor and reset clear the install
	 * and restore flags for all callers, and the static getters read them without an instance.
	 */
	private static boolean               sfHasInstall       = false;
	private static boolean               sfHasRestore       = false;
	/**
	 * Set on every constructor call, so the newest instance's pool and preferences are the ones
	 * all instances use.
	 */
	private static DataPool				 psgPool  			= null;
	private static SharedPreferences     psgPrefs           = null;
	private static String                sfBootImagePath    = null;

	/**
	 * Raw list of the queued action Elements, in call order; build gives each an id and moves them
	 * under the root element.
	 */
	private ArrayList                    plgActions         = null;
	private boolean                      bolAddFinish       = false;
	/**
	 * The action being built between startAction and commitAction. addParameter appends to it, and
	 * build reuses the field for the root element.
	 */
	private Element                      plgCurrentAction   = null;
	private Element                      plgCurrentElement  = null;
	private Document                     plgDoc             = null;
	private DocumentBuilderFactory       psgFactory         = null;
	private DocumentBuilder              psgBuilder         = null;
	/**
	 * plgPartitions and plgFsType are parallel lists: entry i of each names one partition and its
	 * file-system type for the format action, so they must grow and shrink together.
	 */
	private ArrayList                    plgPartitions      = null;
	private ArrayList                    plgFsType          = null;
	private ArrayList                    plgInstallPaths    = null;
	private boolean                      bolExt4Partitions  = false;
	private boolean                      bolExt3Partitions  = false;
	private boolean                      bolWipeFactory     = false;
	private boolean                      bolFixPermissions  = false;
	private boolean                      bolWipeDalvik      = false;
	private boolean                      bolWipeCache       = false;
	private boolean                      bolHasBootRestore  = false;
	/**
	 * Items from addNativeItem, kept for getNativeItems; each one is also queued in the partition
	 * lists.
	 */
	private ArrayList                    plgNativeItems     = null;
	/**
	 * Holds only the name passed to a backup method, not the full path; non-null means a backup is
	 * queued.
	 */
	private String                       plgBackupPath      = null;
	/**
	 * The part of the restore path after clockworkmod/backup/, or the whole path when the pattern
	 * does not match.
	 */
	private String                       plgRestorePath     = null;

	/**
	 * If the DocumentBuilder cannot be created, the constructor returns early with plgDoc null and
	 * no welcome action, and the static flags are not cleared.
	 */
	public RecoveryScript(DataPool poPool)
	{
		psgPool = poPool;
		psgPrefs = psgPool.getPreferences();
		sfBootImagePath = null;
		bolAddFinish = false;
		plgActions = new ArrayList();
		psgFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Use the factory to get the builder
			psgBuilder = psgFactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return;
		}

		plgDoc = psgBuilder.newDocument();
		sfHasInstall = false;
		sfHasRestore = false;

		// Add the welcome action to the ArrayList
		addWelcomeAction();
	}

	/**
	 * The welcome action gets the fixed id 0. build never renumbers it, because none of its passes
	 * matches this type, which is why build's counter starts at 1.
	 */
	private void addWelcomeAction()
	{
		startAction("welcome");
		addParameter("name", psgPool.getString(R.string.app_name));
		addParameter("version", AppHelper
				.getVersionName(psgPool));
		plgCurrentAction.setAttribute("id", "0");
		commitAction();
	}

	/**
	 * Elements are created by plgDoc but stay detached until build. Calls must go startAction,
	 * then any addParameter calls, then commitAction, since addParameter writes into
	 * plgCurrentAction.
	 */
	private void startAction(String asType)
	{
		plgCurrentAction = plgDoc.createElement("action");
		plgCurrentElement = plgDoc.createElement("type");
		plgCurrentElement.appendChild(plgDoc.createTextNode(asType));
		plgCurrentAction.appendChild(plgCurrentElement);
	}

	/**
	 * asName becomes an element name, so it must be a valid XML name or createElement throws a
	 * DOMException. For example, ("mode", "full") adds a mode element holding the text full.
	 */
	private void addParameter(String asName, String asValue)
	{
		plgCurrentElement = plgDoc.createElement(asName);
		plgCurrentElement.appendChild(plgDoc.createTextNode(asValue));
		plgCurrentAction.appendChild(plgCurrentElement);
	}

	private void commitAction()
	{
		plgActions.add(plgCurrentAction);
	}

	/**
	 * Checks the first path child of every queued action, backups and restores included, and
	 * matches by substring. For example, a queued install of /sdcard/a.zip.bak makes /sdcard/a.zip
	 * count as present.
	 */
	private boolean containsPath(String asPath)
	{
		String lsActionType;
		boolean hlResult = false;

		if (plgActions == null || plgActions.isEmpty())
		{
			return hlResult;
		}

		for (int i = 0; i < plgActions.size(); i++)
		{
			lsActionType = null;
			if (((Element) plgActions.get(i))
					.getElementsByTagName("path").getLength() > 0)
			{
				lsActionType = ((Element) plgActions.get(i))
						.getElementsByTagName("path").item(0)
						.getTextContent();
			}

			if (lsActionType == null)
			{
				continue;
			}

			if (lsActionType.contains(asPath))
			{
				hlResult = true;
				break;
			}

		}

		return hlResult;
	}

	/**
	 * Returns true only when a new install action was queued, and false for a duplicate or for an
	 * unresolved path that isNewer rejects. The XML gets the internal path, while plgInstallPaths
	 * keeps the display form.
	 */
	public final boolean addInstallPath(String asPath)
	{

		String lsPath;
		String lsInternalPath;
		boolean hlResult = false;

		lsPath = ExtManager.toDisplayPath(asPath);
		lsInternalPath = new String(asPath);
		lsInternalPath = ExtManager.toInternalPath(asPath);
		
		// An internal path under five characters counts as unresolved; when ExtManager.isNewer
		// allows it, the path is used as given instead.
		if (lsInternalPath.length() < 5)
		{
			// disabled before version 1005.9.0
			if (!ExtManager.isNewer("1005.9.0"))
			{
				return hlResult;
			}
		}
		else
		{
			asPath = lsInternalPath;
		}

		// containsPath runs on the path that will be written, so duplicates are compared in the
		// same form as the stored paths.
		if (containsPath(asPath))
		{
			return hlResult;
		}

		startAction("install");
		addParameter("path", asPath);
		commitAction();
		
		if (plgInstallPaths == null)
		{
			plgInstallPaths = new ArrayList();
		}
		
		plgInstallPaths.add(lsPath);
		sfHasInstall = true;
		hlResult = true;

		return hlResult;
	}

	/**
	 * Brings the queue back to only the welcome action and clears the queued flags and paths. The
	 * partition lists are emptied but kept, and build tests them for emptiness.
	 */
	public final void reset()
	{
		// Clear the actions list
		plgActions.clear();
		if (plgPartitions != null)
		{
			plgPartitions.clear();
			plgFsType.clear();
		}
		sfHasInstall = false;
		sfHasRestore = false;
		// Add the welcome action
		addWelcomeAction();

		// Destroy the install path structures, if they exist
		if (plgInstallPaths != null)
		{
			plgInstallPaths.clear();
		}
		plgInstallPaths = null;

		plgBackupPath = null;
		plgRestorePath = null;
		bolWipeDalvik = false;
		bolWipeFactory = false;
		bolWipeCache = false;
		bolAddFinish = false;
		bolFixPermissions = false;
		bolExt4Partitions = false;
		bolExt3Partitions = false;
		// Clear the native items list
		if (plgNativeItems != null)
			plgNativeItems.clear();
	}

	/**
	 * Each call queues another wipe_dalvik action, and build numbers every one.
	 */
	public final void wipeDalvik()
	{
		startAction("wipe_dalvik");
		commitAction();
		bolWipeDalvik = true;
	}

	/**
	 * Also queues a native-format entry. For example, addNativeItem("boot") adds boot to
	 * plgNativeItems and, through build's format action, writes a boot element holding native.
	 */
	public final void addNativeItem(String asItem)
	{
		if (plgNativeItems == null)
			plgNativeItems = new ArrayList();

		plgNativeItems.add(asItem);

		if (plgPartitions == null)
		{
			plgPartitions = new ArrayList();
			plgFsType = new ArrayList();
		}
		plgPartitions.add(asItem);
		plgFsType.add("native");
	}

	/**
	 * The ids carry the execution order, while the elements stay in call order in the document.
	 * The order is: welcome 0, then backups, the format action, factory resets, Dalvik wipes,
	 * restores, installs, the first fix_permissions and finish. For example, a backup, a cache
	 * wipe, a factory reset, one restore and one install get ids 1, 2, 3, 4 and 5. The method
	 * returns writeControl's result, or false when the list is empty.
	 */
	public final boolean build()
	{
		int lIdCounter = 1;
		boolean hlResult = false;

		// Make sure backup is the first in order
		for (int i = 0; i < plgActions.size(); i++)
		{
			String lsActionType = ((Element) plgActions.get(i))
					.getElementsByTagName("type").item(0).getTextContent();
			// Types are matched by substring of the type text, so each pass relies on no type name
			// containing another's.
			if (lsActionType == null || !lsActionType.contains("backup"))
			{
				continue;
			}

			((Element) plgActions.get(i)).setAttribute("id", "1");
			// Every backup found gets id 1, and the counter then continues from 2.
			lIdCounter = 2;
		}

		// Format partitions must be first in order after backup (if exists)
		// The format action is only added when partitions were queued

		if (plgPartitions != null && !plgPartitions.isEmpty())
		{
			// The format action is created and appended to plgActions here, at build time. It gets
			// one child per queued partition, named after that partition and holding its
			// file-system type. A partition queued twice appears twice, and building again appends
			// another format action.
			startAction("format");
			for (int i = 0; i < plgPartitions.size(); i++)
			{
				addParameter((String) plgPartitions.get(i),
						(String) plgFsType.get(i));
			}
			plgCurrentAction.setAttribute("id",
					String.valueOf(lIdCounter));
			commitAction();
			lIdCounter++;
		}

		// Factory reset must be second in order after partition formating and backup

		for (int i = 0; i < plgActions.size(); i++)
		{
			String lsActionType = ((Element) plgActions.get(i))
					.getElementsByTagName("type").item(0).getTextContent();
			if (lsActionType == null || !lsActionType.contains("factory_reset"))
			{
				continue;
			}
			((Element) plgActions.get(i)).setAttribute("id",
					String.valueOf(lIdCounter));
			lIdCounter++;
		}

		// Wipe Dalvik must be under factory reset
		for (int i = 0; i < plgActions.size(); i++)
		{
			String lsActionType = ((Element) plgActions.get(i))
					.getElementsByTagName("type").item(0).getTextContent();
			if (lsActionType == null || !lsActionType.contains("wipe_dalvik"))
			{
				continue;
			}
			((Element) plgActions.get(i)).setAttribute("id",
					String.valueOf(lIdCounter));
			lIdCounter++;
		}

		// Put restores after factory reset

		for (int i = 0; i < plgActions.size(); i++)
		{
			String lsActionType = ((Element) plgActions.get(i))
					.getElementsByTagName("type").item(0).getTextContent();
			
			if (lsActionType == null || !lsActionType.contains("restore"))
			{
				continue;
			}

			try
			{
				// inapp_boot, added by the restore methods, is stripped again before writing. A
				// failure here is ignored, and the restore still gets its id.
				if (((Element) plgActions.get(i)).getElementsByTagName("inapp_boot").getLength() > 0 )
				{
					((Element) plgActions.get(i)).removeChild(((Element) plgActions.get(i)).getElementsByTagName("inapp_boot").item(0));
				}
			}
			catch (Exception poEx)
			{
			}
			((Element) plgActions.get(i)).setAttribute("id",
					String.valueOf(lIdCounter));
			lIdCounter++;
		}

		// Install commands must be after restore commands

		for (int i = 0; i < plgActions.size(); i++)
		{
			String lsActionType = ((Element) plgActions.get(i))
					.getElementsByTagName("type").item(0).getTextContent();
			// Installs that already carry an id, such as from an earlier build, keep it and do not
			// advance the counter.
			if (lsActionType == null || !lsActionType.contains("install")
					|| ((Element) plgActions.get(i)).hasAttribute("id"))
			{
				continue;
			}
			((Element) plgActions.get(i)).setAttribute("id",
					String.valueOf(lIdCounter));
			lIdCounter++;
		}

		// Fix permissions must come after install commands

		for (int i = 0; i < plgActions.size(); i++)
		{
			String lsActionType = ((Element) plgActions.get(i))
					.getElementsByTagName("type").item(0).getTextContent();
			if (lsActionType == null || !lsActionType.contains("fix_permissions"))
			{
				continue;
			}
			((Element) plgActions.get(i)).setAttribute("id",
					String.valueOf(lIdCounter));
			lIdCounter++;
			// Stops after the first fix_permissions action; any further ones are left without an
			// id.
			break;
		}

		// Finish commands must come after install commands
		// and after fix permissions

		for (int i = 0; i < plgActions.size(); i++)
		{
			String lsActionType = ((Element) plgActions.get(i))
					.getElementsByTagName("type").item(0).getTextContent();
			if (lsActionType == null || !lsActionType.contains("finish"))
			{
				continue;
			}
			((Element) plgActions.get(i)).setAttribute("id",
					String.valueOf(lIdCounter));
			lIdCounter++;
		}


		// Add items to plgCurrentAction before committing to file
		plgCurrentAction = plgDoc.createElement("actions");

		// appendChild moves each element out of any earlier root, so the list's nodes end up under
		// this new one.
		for (int i = 0; i < plgActions.size(); i++)
			plgCurrentAction.appendChild((Node) plgActions.get(i));

		// A document has one root: an earlier build's is replaced.
		if (plgDoc.getDocumentElement() != null)
			plgDoc.removeChild(plgDoc.getDocumentElement());
		plgDoc.appendChild(plgCurrentAction);
		
		// The old control is cleared before writing, so an empty queue leaves none behind and
		// returns false.
		ExtManager.clearControl();

		if (!plgActions.isEmpty())
			hlResult = ExtManager.writeControl(plgDoc);

		return hlResult;
	}

	/**
	 * The path prefix follows ExtManager.isInternalSdcard, while plgBackupPath keeps only asPath.
	 * For example, mybackup becomes /sdcard/clockworkmod/backup/mybackup in the XML. A queued
	 * backup makes the restore methods skip inapp_boot.
	 */
	public final void addBackup(String asPath)
	{
		startAction("backup");
		addParameter("mode", "full");
		if (ExtManager.isInternalSdcard())
		{
			addParameter("path", "/internal_sdcard/clockworkmod/backup/" + asPath);			
		}
		else
		{
			addParameter("path", "/sdcard/clockworkmod/backup/" + asPath);
		}
		commitAction();
		plgBackupPath = asPath;
	}

	/**
	 * Always targets the ext_sd folder under /internal_sdcard, whatever isInternalSdcard says.
	 */
	public final void addExtSdBackup(String asPath)
	{
		startAction("backup");
		addParameter("mode", "full");
		addParameter("path", "/internal_sdcard/ext_sd/clockworkmod/backup/" + asPath);
		commitAction();
		plgBackupPath = asPath;
	}

	/**
	 * Queues at most one finish action until removeFinish or reset clears bolAddFinish.
	 */
	public final void addFinish()
	{
		if (!bolAddFinish)
		{
			bolAddFinish = true;
			startAction("finish");
			addParameter("stay", "true");
			commitAction();
		}
	}

	/**
	 * Removes only the first finish action, and clears bolAddFinish whenever the list is
	 * non-empty, whether or not one was found; any exception is swallowed.
	 */
	public final void removeFinish()
	{
		int i = 0;
		String lsActionType;
		if (plgActions != null)
		{
			try 
			{
				if (plgActions.size() > 0)
				{
					for (i = 0; i < plgActions.size(); i++)
					{						
						lsActionType = ((Element) plgActions.get(i))
								.getElementsByTagName("type").item(0).getTextContent();
						if (lsActionType == null || !lsActionType.contains("finish"))
						{
							continue;
						}
						plgActions.remove(i);
						break;
					}
					bolAddFinish = false;
				}
			}
			catch (Exception e)
			{
			}
		}
	}	
	
	/**
	 * Only true flags become parameters, and a false one is left out rather than written as false.
	 * For example, boot and data alone give a boot and a data element, each holding true.
	 */
	public final void addCustomBackup(String asPath, boolean ahlBoot,
			boolean ahlSystem, boolean ahlData, boolean ahlCache, boolean ahlSdExt,
			boolean ahlSdExt2, boolean ahlWimax)
	{
		startAction("backup");
		addParameter("mode", "custom");
		if (ExtManager.isInternalSdcard())
		{
			addParameter("path", "/internal_sdcard/clockworkmod/backup/" + asPath);			
		}
		else
		{
			addParameter("path", "/sdcard/clockworkmod/backup/" + asPath);
		}
		
		if (ahlBoot)
		{
			addParameter("boot", "true");
		}
		if (ahlSystem)
		{
			addParameter("system", "true");
		}
		if (ahlData)
		{
			addParameter("data", "true");
		}
		if (ahlCache)
		{
			addParameter("cache", "true");
		}
		if (ahlSdExt)
		{
			addParameter("sd-ext", "true");
		}
		if (ahlSdExt2)
		{
			addParameter("sd-ext2", "true");
		}
		if (ahlWimax)
		{
			addParameter("wimax", "true");
		}
		commitAction();
		plgBackupPath = asPath;
	}

	/**
	 * Same as addCustomBackup, but always under the ext_sd folder.
	 */
	public final void addExtSdCustomBackup(String asPath, boolean ahlBoot,
			boolean ahlSystem, boolean ahlData, boolean ahlCache, boolean ahlSdExt,
			boolean ahlSdExt2, boolean ahlWimax)
	{
		startAction("backup");
		addParameter("mode", "custom");
		addParameter("path", "/internal_sdcard/ext_sd/clockworkmod/backup/" + asPath);
		
		if (ahlBoot)
		{
			addParameter("boot", "true");
		}
		if (ahlSystem)
		{
			addParameter("system", "true");
		}
		if (ahlData)
		{
			addParameter("data", "true");
		}
		if (ahlCache)
		{
			addParameter("cache", "true");
		}
		if (ahlSdExt)
		{
			addParameter("sd-ext", "true");
		}
		if (ahlSdExt2)
		{
			addParameter("sd-ext2", "true");
		}
		if (ahlWimax)
		{
			addParameter("wimax", "true");
		}
		commitAction();
		plgBackupPath = asPath;
	}	
	
	/**
	 * Each call queues another action, but build numbers only the first.
	 */
	public final void addFixPermissions()
	{
		startAction("fix_permissions");
		commitAction();
		bolFixPermissions = true;
	}

	/**
	 * Works like removeFinish: the first fix_permissions action is removed, and the flag clears
	 * once the list is non-empty.
	 */
	public final void removeFixPermissions()
	{
		int i = 0;
		String lsActionType;
		if (plgActions != null)
		{
			try 
			{
				if (plgActions.size() > 0)
				{
					for (i = 0; i < plgActions.size(); i++)
					{						
						lsActionType = ((Element) plgActions.get(i))
								.getElementsByTagName("type").item(0).getTextContent();
						if (lsActionType == null || !lsActionType.contains("fix_permissions"))
						{
							continue;
						}
						plgActions.remove(i);
						break;
					}
					bolFixPermissions = false;
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Picks the first listed name containing boot, case-sensitive, and stores dir/name in
	 * sfBootImagePath. File.list defines no order, so with several matches the choice is not
	 * fixed. An empty folder returns false, and so does a missing or non-directory path, which
	 * throws on the null list. A miss keeps the previous sfBootImagePath.
	 */
	private static boolean findBootImage(String lsPath)
	{
		boolean         hlReturn = false;
		File            loDir;
		String[]        llFilesList;

		try
		{
			loDir = new File(lsPath);
			llFilesList = loDir.list();
			if ( llFilesList.length == 0 )
			{
				return hlReturn;
			}
	
			for (String s : llFilesList)
			{
				if ( s == null )
				{
					break;
				}
				else if ( s.matches(".*boot.*") )
				{
					hlReturn = true;
					sfBootImagePath = lsPath + "/" + s;
					break;
				}                    
			}
		}
		catch (Exception poEx)
		{
		}		
		return (hlReturn);
	}
	
	
	/**
	 * Returns true when no name contains system, data, cache, sd or wimax. An empty folder counts
	 * as false, while a listing failure is caught and falls through to true.
	 */
	private static boolean noSystemPartitions(String lsPath)
	{
		File            loDir;
		String[]        llFilesList;

		try
		{
		    loDir = new File(lsPath);
		    llFilesList = loDir.list();
			if ( llFilesList.length == 0 )
			{
				return false;
			}
	
			for (String s : llFilesList)
			{
				if ( s == null )
				{
					break;
				}
				else if ( s.matches(".*system.*") || s.matches(".*data.*") || 
					 s.matches(".*cache.*") || s.matches(".*sd.*") ||
					 s.matches(".*wimax.*"))
				{
					return false;
				}                    
			}
		}
		catch (Exception poEx)
		{
		}
		return true;
	}
	
	/**
	 * The boot search uses asPath as given, before toInternalPath. md5dis is added when
	 * app_restore_checkmd5_inapp is on, which is its default. inapp_boot is added when
	 * ext_system_device_son is on and no backup is queued, though build strips it from every
	 * restore.
	 */
	public final void addRestore(String asPath)
	{
		String lsInternalPath;
		String lsFile;
		
		Pattern loPattern;
		Matcher loMatch;		
		
		bolHasBootRestore = findBootImage(asPath);
		noSystemPartitions(asPath);
		AppHelper.applyLanguage(psgPool);
		
		// Resolve the real path before testing its size
		lsInternalPath = new String(asPath);
		lsInternalPath = ExtManager.toInternalPath(asPath);

		// Same resolution rule as addInstallPath, applied to the restore path.
		if (lsInternalPath.length() < 5)
		{
			// disabled before version 1005.9.0
			if (!ExtManager.isNewer("1005.9.0"))
			{
				return;
			}
		}
		else
		{
			asPath = lsInternalPath;
		}

		startAction("restore");
		addParameter("mode", "full");
		addParameter("path", asPath);
		if(psgPrefs.getBoolean("app_restore_checkmd5_inapp", true))
		{
			addParameter("md5dis", "true");
		}
		
		if((psgPrefs.getBoolean("ext_system_device_son", false)) && !isHasBackup())
		{
			addParameter("inapp_boot", "true");
		}
		commitAction();
		sfHasRestore = true;
		
		// find restored path
		loPattern = Pattern.compile(".*clockworkmod/backup/(.*)");
		// The greedy prefix makes group 1 everything after the last clockworkmod/backup/. For
		// example, /sdcard/clockworkmod/backup/mybackup gives mybackup; without a match, the whole
		// path is kept.
		loMatch = loPattern.matcher(asPath);
		if (loMatch.find())
		{
			lsFile = loMatch.group(1);
			plgRestorePath = lsFile;
		}
		else
		{
			plgRestorePath = asPath;
		}
	}

	/**
	 * Each selected part is read from aoParams under its preference-key string. Values must be
	 * Boolean: a present key holding another type or null fails on the cast or on unboxing. Here
	 * bolHasBootRestore is set only by a true boot entry, not by the file search.
	 */
	@SuppressWarnings("rawtypes")
	public final void addRestoreCustom(String asPath, HashMap aoParams)
	{
		String lsInternalPath;
		String lsFile;
		
		Pattern loPattern;
		Matcher loMatch;		

		findBootImage(asPath);
		AppHelper.applyLanguage(psgPool);
		
		// Resolve the real path before testing its size
		lsInternalPath = new String(asPath);
		lsInternalPath = ExtManager.toInternalPath(asPath);

		if (lsInternalPath.length() < 5)
		{
			// disabled before version 1005.9.0
			if (!ExtManager.isNewer("1005.9.0"))
			{
				return;
			}
		}
		else
		{
			asPath = lsInternalPath;
		}

		startAction("restore");
		addParameter("mode", "custom");
		addParameter("path", asPath);
		if(psgPrefs.getBoolean("app_restore_checkmd5_inapp", true))
		{
			addParameter("md5dis", "true");
		}
		if((psgPrefs.getBoolean("ext_system_device_son", false)) && !isHasBackup() )
		{
			addParameter("inapp_boot", "true");
		}	
		if (aoParams.containsKey(psgPool.getString(R.string.pref_system_customize_boot_key)))
		{
			if ((Boolean)aoParams.get(psgPool.getString(R.string.pref_system_customize_boot_key)))
			{
				addParameter("boot", "true");
				bolHasBootRestore = true;
			}
		}
		if (aoParams.containsKey(psgPool.getString(R.string.pref_system_customize_system_key)))
		{
			if ((Boolean)aoParams.get(psgPool.getString(R.string.pref_system_customize_system_key)))
			{
				addParameter("system", "true");
			}
		}
		if (aoParams.containsKey(psgPool.getString(R.string.pref_system_customize_data_key)))
		{
			if ((Boolean)aoParams.get(psgPool.getString(R.string.pref_system_customize_data_key)))
			{
				addParameter("data", "true");
			}
		}
		if (aoParams.containsKey(psgPool.getString(R.string.pref_system_customize_cache_key)))
		{
			if ((Boolean)aoParams.get(psgPool.getString(R.string.pref_system_customize_cache_key)))
			{
				addParameter("cache", "true");
			}
		}
		if (aoParams.containsKey(psgPool.getString(R.string.pref_system_customize_sd_ext_key)))
		{
			if ((Boolean)aoParams.get(psgPool.getString(R.string.pref_system_customize_sd_ext_key)))
			{
				addParameter("sd-ext", "true");
			}
		}
		if (aoParams.containsKey(psgPool.getString(R.string.pref_system_customize_sd_ext2_key)))
		{
			if ((Boolean)aoParams.get(psgPool.getString(R.string.pref_system_customize_sd_ext2_key)))
			{
				addParameter("sd-ext2", "true");
			}
		}
		if (aoParams.containsKey(psgPool.getString(R.string.pref_system_customize_wimax_key)))
		{
			if ((Boolean)aoParams.get(psgPool.getString(R.string.pref_system_customize_wimax_key)))
			{
				addParameter("wimax", "true");
			}
		}
		commitAction();
		sfHasRestore = true;

		// find restored path
		loPattern = Pattern.compile("^.*/clockworkmod/backup/(.*)");
		// Unlike addRestore's pattern, this one needs a slash before clockworkmod, so a path that
		// starts with clockworkmod/backup/ keeps its full form.
		loMatch = loPattern.matcher(asPath);
		if (loMatch.find())
		{
			lsFile = loMatch.group(1);
			plgRestorePath = lsFile;
		}
		else
		{
			plgRestorePath = asPath;
		}		
	}

	/**
	 * The restore choices of the backup chooser (RestoreClickListener, DismissRunnable), made
	 * through the calls above and below.
	 */
	public final void restoreAll(String asPath)
	{
		addRestore(asPath);
	}

	@SuppressWarnings("rawtypes")
	public final void restoreSelected(String asPath, HashMap aoParams)
	{
		addRestoreCustom(asPath, aoParams);
	}

	// superwipe ext3
	public final void addSuperwipeExt3()
	{
		addExt3Partitions();
	}

	// superwipe ext4
	public final void addSuperwipeExt4()
	{
		addExt4Partitions();
	}

	// stay in recovery after the restore
	public final void addStayInRecovery()
	{
		addFinish();
	}

	public final void cancel()
	{
		reset();
	}

	/**
	 * Queues nothing unless ExtManager.isNewer("213.4.0") holds, yet the flag and the lists are
	 * set either way. When it holds, a mounted sd-ext adds sd-ext and sd-ext2. System, data and
	 * cache are ext3 when SysInterface.isSystemExt holds, else native, so a mounted sd-ext plus an
	 * ext system give five ext3 entries. Calling it twice queues every entry twice.
	 */
	public final void addExt3Partitions()
	{
		bolExt3Partitions = true;

		if (plgPartitions == null)
		{
			plgPartitions = new ArrayList();
			plgFsType = new ArrayList();
		}

		if (ExtManager.isNewer("213.4.0"))
		{
			if ( SysInterface.isSdExtMounted() )
			{
				plgPartitions.add("sd-ext");
				plgFsType.add("ext3");
				
				plgPartitions.add("sd-ext2");
				plgFsType.add("ext3");
				
			}

			if( SysInterface.isSystemExt() )
			{
				plgPartitions.add("system");
				plgFsType.add("ext3");
				plgPartitions.add("data");
				plgFsType.add("ext3");
				plgPartitions.add("cache");
				plgFsType.add("ext3");
			}
			else
			{
				plgPartitions.add("system");
				plgFsType.add("native");
				plgPartitions.add("data");
				plgFsType.add("native");
				plgPartitions.add("cache");
				plgFsType.add("native");
			}			
		}

	}

	/**
	 * Same as addExt3Partitions but with ext4, plus boot, which is always native, so the full case
	 * queues six entries.
	 */
	public final void addExt4Partitions()
	{
		bolExt4Partitions = true;

		if (plgPartitions == null)
		{
			plgPartitions = new ArrayList();
			plgFsType = new ArrayList();
		}

		if (ExtManager.isNewer("213.4.0"))
		{
			if ( SysInterface.isSdExtMounted() )
			{
				plgPartitions.add("sd-ext");
				plgFsType.add("ext4");
				
				plgPartitions.add("sd-ext2");
				plgFsType.add("ext4");
				
			}
	
			if( SysInterface.isSystemExt() )
			{
				plgPartitions.add("system");
				plgFsType.add("ext4");
				plgPartitions.add("data");
				plgFsType.add("ext4");
				plgPartitions.add("cache");
				plgFsType.add("ext4");
				plgPartitions.add("boot");
				plgFsType.add("native");
			}
			else
			{
				plgPartitions.add("system");
				plgFsType.add("native");
				plgPartitions.add("data");
				plgFsType.add("native");
				plgPartitions.add("cache");
				plgFsType.add("native");
				plgPartitions.add("boot");
				plgFsType.add("native");
			}			
		}
	}

	/**
	 * Each call queues another factory_reset, and build numbers them all.
	 */
	public final void addFactoryReset()
	{
		startAction("factory_reset");
		commitAction();
		bolWipeFactory = true;
	}

	/**
	 * Skips the version check used by the superwipe methods. Cache is queued as native, possibly
	 * beside a cache entry they already added.
	 */
	public final void addCacheWipe()
	{
		if (plgPartitions == null)
		{
			plgPartitions = new ArrayList();
			plgFsType = new ArrayList();
		}

		plgPartitions.add("cache");
		plgFsType.add("native");
		bolWipeCache = true;
	}

	public static boolean isHasInstall()
	{
		return sfHasInstall;
	}

	public static boolean isHasRestore()
	{
		return sfHasRestore;
	}

	public final boolean isHasFinish()
	{
		return bolAddFinish;
	}
	
	public final boolean isHasBackup()
	{
		return plgBackupPath != null;
	}

	/**
	 * True once a restore has set plgRestorePath.
	 */
	public final boolean isHasPartitions()
	{
		return plgRestorePath != null;
	}	
	
	public final boolean isNotEmptyInstallPaths()
	{
		return plgInstallPaths != null && !plgInstallPaths.isEmpty();
	}
	
	/**
	 * Returns the live list of display paths, or null before any install and after reset.
	 */
	public final ArrayList getInstallPaths()
	{
		return plgInstallPaths;
	}

	public final boolean isExt4Partitions()
	{
		return bolExt4Partitions;
	}
	
	public final boolean isExt3Partitions()
	{
		return bolExt3Partitions;
	}

	public final boolean isWipeFactory()
	{
		return bolWipeFactory;
	}

	public final boolean isFixPermissions()
	{
		return bolFixPermissions;
	}

	public final boolean isWipeDalvik()
	{
		return bolWipeDalvik;
	}

	public final boolean isWipeCache()
	{
		return bolWipeCache;
	}
	
	public final String getBackupPath()
	{
		return plgBackupPath;
	}
	public final String getRestorePath()
	{
		return plgRestorePath;
	}
	public final ArrayList getNativeItems()
	{
		return plgNativeItems;
	}

	public final boolean hasBootRestore()
	{
		return bolHasBootRestore;
	}

	/**
	 * The last boot image found by findBootImage, shared by all instances; it is null from each
	 * constructor call until one is found.
	 */
	public static String getBootImagePath()
	{
		return sfBootImagePath;
	}
}
