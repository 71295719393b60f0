/*
 * Manages recovery UI theme files: colors are read from and written to a 4ext.prop property file
 * in one of three places (the themes cache dir, the sdcard cache dir and the ext dir), and theme
 * directories are copied, checked and removed through SysInterface helpers. All state sits in
 * three static fields that either constructor fills, so a ThemeStore must be built before the
 * static helpers are used, and the most recently built instance sets the paths for all. Color
 * reads and writes pass through hasColorSettings first, which can delete and regenerate the ext
 * dir prop file as a side effect. Color setters switch the system partition to read-write before
 * their writes and back to read-only afterwards; the per-theme setters do this only for paths
 * containing /system.
 */
package ext.recovery.control;

import android.content.Context;
import android.graphics.Color;

import org.apache.commons.configuration.PropertiesConfiguration;

import java.io.File;
import java.util.ArrayList;

public final class ThemeStore
{
	/**
	 * Static so the static helpers can reach it; set by whichever constructor ran last and used by
	 * hasColorSettings to get the DataPool for PropSync.
	 */
	private static ExtManager extManager;
	/**
	 * Used by the static helpers to resolve resource strings. While it is null, cleanThemeDirs and
	 * cleanSystemThemeDirs throw NullPointerException, and copyThemeTo and updateIconsLocation
	 * catch it and return false.
	 */
	private static Context context;
	/**
	 * The ext dir joined by a slash to the shell_cmd_cust_stage_sdcard_dir resource string. Only
	 * copyThemeTo copies into it, and cleanThemeDirs removes it but cleanSystemThemeDirs does not.
	 */
	private static String sdcardThemeDir = null;

	/**
	 * The ext dir comes from the static ExtManager.getExtDir, not from the passed instance; only
	 * the context is taken through extInterface.
	 */
	public ThemeStore(ExtManager extInterface)
	{
			extManager = extInterface;
	
			// Must run before the next line, which resolves a resource string through this
			// context.
			context = extManager.getDataPool().getApplicationContext();
			sdcardThemeDir = ExtManager.getExtDir() + "/" + context.getString(R.string.shell_cmd_cust_stage_sdcard_dir);
	}
	
	/**
	 * Same setup starting from a DataPool, which supplies both the manager and the application
	 * context.
	 */
	public ThemeStore(DataPool dataPool)
	{
			extManager = dataPool.getExtManager();
	
			context = dataPool.getApplicationContext();
			sdcardThemeDir = ExtManager.getExtDir() + "/" + context.getString(R.string.shell_cmd_cust_stage_sdcard_dir);
	}
	
	/**
	 * Unlike hasCurrentTheme, this check can delete files even when it returns false. For example,
	 * with no themes cache dir, an existing sdcard cache dir and no sdcard theme dir, the sdcard
	 * cache dir is removed and false is returned.
	 */
	public final boolean hasThemeInstalled()
	{
		//here we look first for the theme directory
		//if this fails, we delete the old sdcard cache directory
		//and look for the sdcard theme directory
		File f = new File(context.getString(R.string.themes_cache_dir));
		if (!f.exists())
		{
			boolean sdcardThemeExists = false;
			//if the sdcard directory exists, we delete the old directory
			//then we look for the sdcard theme
			f = new File(context.getString(R.string.sdcard_cache_dir));
			if (f.exists())
			{
				//delete old theme directory
				ArrayList<String> toDelete = new ArrayList<String>();		
				toDelete.add(context.getString(R.string.sdcard_cache_dir));
				SysInterface.removeFiles(toDelete);			
			}
			
			//look for sdcard theme location
			f = new File(sdcardThemeDir);
			sdcardThemeExists = f.exists();
			
			return sdcardThemeExists;
		}
		else
		{
			return true;
		}
	}
	
	//a theme is in place when any of the directories cleanThemeDirs removes exists
	public final boolean hasCurrentTheme()
	{
		return new File(context.getString(R.string.themes_cache_dir)).exists()
			|| new File(context.getString(R.string.sdcard_cache_dir)).exists()
			|| new File(sdcardThemeDir).exists();
	}
	
	/**
	 * Checks only the themes cache and sdcard cache files; a 4ext.prop in the ext dir, which the
	 * color getters fall back to, does not count. Only existence is tested, so a file missing
	 * color keys still gives true.
	 */
	public final boolean hasThemeProps()
	{
		String[] locations = new String[]{context.getString(R.string.themes_cache_dir) + "/4ext.prop", context.getString(R.string.sdcard_cache_dir) + "/4ext.prop"};
		return new File(locations[0]).exists() || new File(locations[1]).exists();
	}
	
	/**
	 * Removes the same three paths hasCurrentTheme checks in one SysInterface.removeFiles call,
	 * and returns that call's result.
	 */
	public static boolean cleanThemeDirs()
	{
		ArrayList<String> toDelete = new ArrayList<String>();
		toDelete.add(context.getString(R.string.themes_cache_dir));
		toDelete.add(context.getString(R.string.sdcard_cache_dir));
		toDelete.add(sdcardThemeDir);
		
		return SysInterface.removeFiles(toDelete);
	}
	
	/**
	 * Like cleanThemeDirs but keeps sdcardThemeDir, so hasCurrentTheme and hasThemeInstalled can
	 * still report true when that directory exists.
	 */
	public static boolean cleanSystemThemeDirs()
	{
		ArrayList<String> toDelete = new ArrayList<String>();
		toDelete.add(context.getString(R.string.themes_cache_dir));
		toDelete.add(context.getString(R.string.sdcard_cache_dir));
		
		return SysInterface.removeFiles(toDelete);
	}
	
	//auxiliary method to check if a theme is ok or not
	//this checks for the red, green and blue values of menu, text and header;
	//an incomplete prop file in the ext dir is deleted
	private static boolean hasColorSettings(String fileLocation)
	{
		boolean goodTheme = true;
		
		// Exported theme paths are reported good without reading the file, even when it does not
		// exist.
		if (fileLocation.contains("control/theme_export"))
			return goodTheme;
		
		String menuRed = FileHelper.readPropertyFromFile("menu.color.red", "([0-9]+)", fileLocation);
		String menuGreen = FileHelper.readPropertyFromFile("menu.color.green", "([0-9]+)", fileLocation);
		String menuBlue = FileHelper.readPropertyFromFile("menu.color.blue", "([0-9]+)", fileLocation);
		
		String textRed = FileHelper.readPropertyFromFile("text.color.red", "([0-9]+)", fileLocation);
		String textGreen = FileHelper.readPropertyFromFile("text.color.green", "([0-9]+)", fileLocation);
		String textBlue = FileHelper.readPropertyFromFile("text.color.blue", "([0-9]+)", fileLocation);
		
		String headerRed = FileHelper.readPropertyFromFile("header.color.red", "([0-9]+)", fileLocation);
		String headerGreen = FileHelper.readPropertyFromFile("header.color.green", "([0-9]+)", fileLocation);
		String headerBlue = FileHelper.readPropertyFromFile("header.color.blue", "([0-9]+)", fileLocation);		
		
		// A null from any of the nine reads marks the file incomplete.
		if (menuRed == null || menuGreen == null || menuBlue == null || 
		 	textRed == null || textGreen == null || textBlue == null || 
		 	headerRed == null || headerGreen == null || headerBlue == null)
		{
			goodTheme = false;
			String extDir = ExtManager.getExtDir();
			// Only the ext dir copy, compared ignoring case, is repaired: it is deleted and
			// savePrefsToProp is run. This call still returns false, so a getter that fell back to
			// the ext dir returns -1 even after the regeneration.
			if (fileLocation.equalsIgnoreCase(extDir + "/4ext.prop"))
			{
				File f = new File(fileLocation);
				if (f.exists())
				{
					// A failed delete or an exception is ignored, and savePrefsToProp runs either
					// way.
					try { f.delete(); } catch (Exception e) {}
					// Goes through the static extManager, so a ThemeStore must have been
					// constructed first.
					DataPool dataPool = extManager.getDataPool();
					PropSync propSync = new PropSync(dataPool);					
					propSync.savePrefsToProp();
				}
			}			
		}		
		return goodTheme;
	}
	
	/**
	 * Reads only themeLocation/4ext.prop, with no fallback. It returns -1 when the file fails
	 * hasColorSettings or lacks selector red, green or blue; passing hasColorSettings does not
	 * ensure the selector keys exist.
	 */
	public final int getSelectorColor(String themeLocation)
	{
		int retVal;
		String fileLocation = themeLocation + "/4ext.prop";
		if (!hasColorSettings(fileLocation))
			retVal = -1;
		else
		{
			String red = FileHelper.readPropertyFromFile("selector.color.red", "([0-9]+)", fileLocation);
			String green = FileHelper.readPropertyFromFile("selector.color.green", "([0-9]+)", fileLocation);
			String blue = FileHelper.readPropertyFromFile("selector.color.blue", "([0-9]+)", fileLocation);
			String alpha = FileHelper.readPropertyFromFile("selector.color.alpha", "([0-9]+)", fileLocation);
			
			// Alpha is optional and defaults to 254, one below fully opaque.
			if (alpha == null)
				alpha = "254";
			
			if (red == null || green == null || blue == null)
				retVal = -1;
			else
			{
				// Each 255 is lowered to 254, so for components from 0 to 255 no result can be
				// 0xFFFFFFFF, which as an int is -1, the failure value. For example, red 255,
				// green 128, blue 0 and no alpha give argb(254, 254, 128, 0) = 0xFEFE8000.
				if (red.equalsIgnoreCase("255"))
					red = "254";
				
				if (green.equalsIgnoreCase("255"))
					green = "254";
				
				if (blue.equalsIgnoreCase("255"))
					blue = "254";
				
				if (alpha.equalsIgnoreCase("255"))
					alpha = "254";
				
				retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
			}
		}			
		return retVal;
	}
	
	/**
	 * Same steps as getSelectorColor(String) for the menu keys, reading only the given theme's
	 * file.
	 */
	public final int getMenuColor(String themeLocation)
	{
		int retVal;
		String fileLocation = themeLocation + "/4ext.prop";
		if (!hasColorSettings(fileLocation))
			retVal = -1;
		else
		{
			String red = FileHelper.readPropertyFromFile("menu.color.red", "([0-9]+)", fileLocation);
			String green = FileHelper.readPropertyFromFile("menu.color.green", "([0-9]+)", fileLocation);
			String blue = FileHelper.readPropertyFromFile("menu.color.blue", "([0-9]+)", fileLocation);
			String alpha = FileHelper.readPropertyFromFile("menu.color.alpha", "([0-9]+)", fileLocation);
			
			if (alpha == null)
				alpha = "254";
			
			// Once hasColorSettings has passed, menu red, green and blue were already found, so
			// this branch can only be taken for control/theme_export paths, whose keys were never
			// checked.
			if (red == null || green == null || blue == null)
				retVal = -1;
			else
			{
				if (red.equalsIgnoreCase("255"))
					red = "254";
				
				if (green.equalsIgnoreCase("255"))
					green = "254";
				
				if (blue.equalsIgnoreCase("255"))
					blue = "254";
				
				if (alpha.equalsIgnoreCase("255"))
					alpha = "254";
				
				retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
			}
		}			
		return retVal;
	}
	
	/**
	 * Text keys, same steps and -1 cases as getMenuColor(String).
	 */
	public final int getTextColor(String themeLocation)
	{
		int retVal;
		String fileLocation = themeLocation + "/4ext.prop";
		if (!hasColorSettings(fileLocation))
			retVal = -1;
		else
		{
			String red = FileHelper.readPropertyFromFile("text.color.red", "([0-9]+)", fileLocation);
			String green = FileHelper.readPropertyFromFile("text.color.green", "([0-9]+)", fileLocation);
			String blue = FileHelper.readPropertyFromFile("text.color.blue", "([0-9]+)", fileLocation);
			String alpha = FileHelper.readPropertyFromFile("text.color.alpha", "([0-9]+)", fileLocation);
			
			if (alpha == null)
				alpha = "254";					
			
			if (red == null || green == null || blue == null)
				retVal = -1;
			else
			{
				if (red.equalsIgnoreCase("255"))
					red = "254";
				
				if (green.equalsIgnoreCase("255"))
					green = "254";
				
				if (blue.equalsIgnoreCase("255"))
					blue = "254";
				
				if (alpha.equalsIgnoreCase("255"))
					alpha = "254";
				
				retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
			}
		}			
		return retVal;	
	}
	
	/**
	 * Header keys, same steps and -1 cases as getMenuColor(String).
	 */
	public final int getHeaderColor(String themeLocation)
	{
		int retVal;
		String fileLocation = themeLocation + "/4ext.prop";
		if (!hasColorSettings(fileLocation))
			retVal = -1;
		else
		{
			String red = FileHelper.readPropertyFromFile("header.color.red", "([0-9]+)", fileLocation);
			String green = FileHelper.readPropertyFromFile("header.color.green", "([0-9]+)", fileLocation);
			String blue = FileHelper.readPropertyFromFile("header.color.blue", "([0-9]+)", fileLocation);
			String alpha = FileHelper.readPropertyFromFile("header.color.alpha", "([0-9]+)", fileLocation);
			
			if (alpha == null)
				alpha = "254";	
			
			if (red == null || green == null || blue == null)
				retVal = -1;
			else
			{
				if (red.equalsIgnoreCase("255"))
					red = "254";
				
				if (green.equalsIgnoreCase("255"))
					green = "254";
				
				if (blue.equalsIgnoreCase("255"))
					blue = "254";
				
				if (alpha.equalsIgnoreCase("255"))
					alpha = "254";
				
				retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
			}
		}			
		return retVal;
	}		
	
	/**
	 * Uses the first file that passes hasColorSettings (themes cache, then sdcard cache, then ext
	 * dir) and returns -1 if none passes. If the themes cache file lacks header.color.blue but the
	 * sdcard file is complete, the sdcard file's menu keys are used, even though the cache file
	 * has its own.
	 */
	public final int getMenuColor()
	{
		int retVal;

		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";

		// Each check may delete and regenerate the ext dir file, so a plain read can change files
		// on disk.
		if (!hasColorSettings(fileLocation))
		{
			fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
			if (!hasColorSettings(fileLocation))
			{
				fileLocation = ExtManager.getExtDir() + "/4ext.prop";
				if (!hasColorSettings(fileLocation))
					return -1;
			}
		}
		
		String red = FileHelper.readPropertyFromFile("menu.color.red", "([0-9]+)", fileLocation);
		String green = FileHelper.readPropertyFromFile("menu.color.green", "([0-9]+)", fileLocation);
		String blue = FileHelper.readPropertyFromFile("menu.color.blue", "([0-9]+)", fileLocation);
		String alpha = FileHelper.readPropertyFromFile("menu.color.alpha", "([0-9]+)", fileLocation);
		
		if (alpha == null)
			alpha = "254";
		
		if (red == null || green == null || blue == null)
			retVal = -1;
		else
		{
			if (red.equalsIgnoreCase("255"))
				red = "254";
			
			if (green.equalsIgnoreCase("255"))
				green = "254";
			
			if (blue.equalsIgnoreCase("255"))
				blue = "254";
			
			if (alpha.equalsIgnoreCase("255"))
				alpha = "254";
			
			retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
		}
				
		return retVal;
	}
	
	/**
	 * Same three-step fallback as getMenuColor(); the chosen file may still lack selector keys,
	 * which gives -1 below.
	 */
	public final int getSelectorColor()
	{
		int retVal;

		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";

		if (!hasColorSettings(fileLocation))
		{
			fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
			if (!hasColorSettings(fileLocation))
			{
				fileLocation = ExtManager.getExtDir() + "/4ext.prop";
				if (!hasColorSettings(fileLocation))
					return -1;
			}
		}
			

		String red = FileHelper.readPropertyFromFile("selector.color.red", "([0-9]+)", fileLocation);
		String green = FileHelper.readPropertyFromFile("selector.color.green", "([0-9]+)", fileLocation);
		String blue = FileHelper.readPropertyFromFile("selector.color.blue", "([0-9]+)", fileLocation);
		String alpha = FileHelper.readPropertyFromFile("selector.color.alpha", "([0-9]+)", fileLocation);

		if (alpha == null)
			alpha = "254";
		
		if (red == null || green == null || blue == null)
			retVal = -1;
		else
		{
			if (red.equalsIgnoreCase("255"))
				red = "254";
			
			if (green.equalsIgnoreCase("255"))
				green = "254";
			
			if (blue.equalsIgnoreCase("255"))
				blue = "254";
			
			if (alpha.equalsIgnoreCase("255"))
				alpha = "254";
			
			retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
		}
				
		return retVal;
	}	
	
	/**
	 * Text color through the same fallback and clamping as getMenuColor().
	 */
	public final int getTextColor()
	{
		int retVal;

		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";

		if (!hasColorSettings(fileLocation))
		{
			fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
			if (!hasColorSettings(fileLocation))
			{
				fileLocation = ExtManager.getExtDir() + "/4ext.prop";
				if (!hasColorSettings(fileLocation))
					return -1;
			}
		}			

		String red = FileHelper.readPropertyFromFile("text.color.red", "([0-9]+)", fileLocation);
		String green = FileHelper.readPropertyFromFile("text.color.green", "([0-9]+)", fileLocation);
		String blue = FileHelper.readPropertyFromFile("text.color.blue", "([0-9]+)", fileLocation);
		String alpha = FileHelper.readPropertyFromFile("text.color.alpha", "([0-9]+)", fileLocation);

		if (alpha == null)
			alpha = "254";		
		
		if (red == null || green == null || blue == null)
			retVal = -1;
		else
		{
			if (red.equalsIgnoreCase("255"))
				red = "254";
			
			if (green.equalsIgnoreCase("255"))
				green = "254";
			
			if (blue.equalsIgnoreCase("255"))
				blue = "254";
			
			if (alpha.equalsIgnoreCase("255"))
				alpha = "254";
			
			retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
		}
				
		return retVal;
	}	
	
	/**
	 * Header color through the same fallback and clamping as getMenuColor().
	 */
	public final int getHeaderColor()
	{
		int retVal;

		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";

		if (!hasColorSettings(fileLocation))
		{
			fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
			if (!hasColorSettings(fileLocation))
			{
				fileLocation = ExtManager.getExtDir() + "/4ext.prop";
				if (!hasColorSettings(fileLocation))
					return -1;
			}
		}
			
		String red = FileHelper.readPropertyFromFile("header.color.red", "([0-9]+)", fileLocation);
		String green = FileHelper.readPropertyFromFile("header.color.green", "([0-9]+)", fileLocation);
		String blue = FileHelper.readPropertyFromFile("header.color.blue", "([0-9]+)", fileLocation);
		String alpha = FileHelper.readPropertyFromFile("header.color.alpha", "([0-9]+)", fileLocation);

		if (alpha == null)
			alpha = "254";		
		
		if (red == null || green == null || blue == null)
			retVal = -1;
		else
		{
			if (red.equalsIgnoreCase("255"))
				red = "254";
			
			if (green.equalsIgnoreCase("255"))
				green = "254";
			
			if (blue.equalsIgnoreCase("255"))
				blue = "254";
			
			if (alpha.equalsIgnoreCase("255"))
				alpha = "254";
			
			retVal = Color.argb(Integer.parseInt(alpha), Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
		}
				
		return retVal;
	}	
	
	/**
	 * Writes into every one of the three files that passes hasColorSettings, not just the first
	 * one the getters read. retVal keeps the alpha write of the last file updated, so a false from
	 * an earlier file is hidden by a true from a later one, and false is returned when no file
	 * qualifies.
	 */
	public final boolean setHeaderColor(int alpha, int red, int green, int blue)
	{
		boolean retVal = false;
		
		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";
		// One read-write remount covers all three files, undone by the single read-only remount
		// before return. Each chmod to 777 comes before that file's check and writes.
		SysInterface.remountSystemRw();
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("header.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("header.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("header.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("header.color.alpha", String.valueOf(alpha), fileLocation);
		}

		fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("header.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("header.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("header.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("header.color.alpha", String.valueOf(alpha), fileLocation);
		}	
		
		fileLocation = ExtManager.getExtDir() + "/4ext.prop";
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("header.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("header.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("header.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("header.color.alpha", String.valueOf(alpha), fileLocation);
		}			
		SysInterface.remountSystemRo();
		return retVal;
	}		
	
	/**
	 * Writes only theme/4ext.prop. A path containing /system gets a read-write remount and an
	 * unconditional chmod; any other path is chmodded only when File.canWrite reports it
	 * unwritable.
	 */
	public final boolean setHeaderColorAt(String theme, int alpha, int red, int green, int blue)
	{
		boolean retVal = false;
		
		String fileLocation = theme + "/4ext.prop";
		if (theme.contains("/system"))
		{
			SysInterface.remountSystemRw();
			SysInterface.chmodRecursive(fileLocation, "777");
		}
		else
		{
			//theme outside /system, we need to be sure we have write access
			File propFile = new File(fileLocation);
			if (!propFile.canWrite())
				SysInterface.chmodRecursive(fileLocation, "777");					
		}
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("header.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("header.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("header.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("header.color.alpha", String.valueOf(alpha), fileLocation);
			// Both branches restore read-only for /system paths, so the remount is undone whether
			// or not the file qualified.
			if (theme.contains("/system"))
				SysInterface.remountSystemRo();			
		}
		else
			if (theme.contains("/system"))
				SysInterface.remountSystemRo();	
		return retVal;
	}	
	
	/**
	 * Menu keys, with the same permission handling and remount pairing as setHeaderColorAt.
	 */
	public final boolean setMenuColorAt(String theme, int alpha, int red, int green, int blue)
	{
		boolean retVal = false;
		
		String fileLocation = theme + "/4ext.prop";
		if (theme.contains("/system"))
		{
			SysInterface.remountSystemRw();
			SysInterface.chmodRecursive(fileLocation, "777");
		}
		else
		{
			//theme outside /system, we need to be sure we have write access
			File propFile = new File(fileLocation);
			if (!propFile.canWrite())
				SysInterface.chmodRecursive(fileLocation, "777");					
		}		
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("menu.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("menu.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("menu.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("menu.color.alpha", String.valueOf(alpha), fileLocation);	
			if (theme.contains("/system"))
				SysInterface.remountSystemRo();				
		}
		else
				if (theme.contains("/system"))
					SysInterface.remountSystemRo();			
		return retVal;
	}	
	
	/**
	 * Text keys, with the same permission handling and remount pairing as setHeaderColorAt.
	 */
	public final boolean setTextColorAt(String theme, int alpha, int red, int green, int blue)
	{
		boolean retVal = false;
		
		String fileLocation = theme + "/4ext.prop";
		if (theme.contains("/system"))
		{
			SysInterface.remountSystemRw();
			SysInterface.chmodRecursive(fileLocation, "777");
		}
		else
		{
			//theme outside /system, we need to be sure we have write access
			File propFile = new File(fileLocation);
			if (!propFile.canWrite())
				SysInterface.chmodRecursive(fileLocation, "777");					
		}		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("text.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("text.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("text.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("text.color.alpha", String.valueOf(alpha), fileLocation);	
			if (theme.contains("/system"))
				SysInterface.remountSystemRo();				
		}
		else
			if (theme.contains("/system"))
				SysInterface.remountSystemRo();			
		return retVal;
	}	
	
	/**
	 * Text keys written into each qualifying file of the three, with retVal from the last one
	 * updated, as in setHeaderColor.
	 */
	public final boolean setTextColor(int alpha, int red, int green, int blue)
	{
		boolean retVal = false;
		
		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";
		SysInterface.remountSystemRw();
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("text.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("text.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("text.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("text.color.alpha", String.valueOf(alpha), fileLocation);	
		}
		fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("text.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("text.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("text.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("text.color.alpha", String.valueOf(alpha), fileLocation);
		}	
		
		fileLocation = ExtManager.getExtDir() + "/4ext.prop";
						
		SysInterface.chmodRecursive(fileLocation, "777");		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("text.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("text.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("text.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("text.color.alpha", String.valueOf(alpha), fileLocation);
		}			
		SysInterface.remountSystemRo();					
		return retVal;
	}		
	
	/**
	 * Menu keys written into each qualifying file of the three, with retVal from the last one
	 * updated, as in setHeaderColor.
	 */
	public final boolean setMenuColor(int alpha, int red, int green, int blue)
	{
		boolean retVal = false;
		
		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";
		SysInterface.remountSystemRw();
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("menu.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("menu.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("menu.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("menu.color.alpha", String.valueOf(alpha), fileLocation);	
		}

		fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("menu.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("menu.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("menu.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("menu.color.alpha", String.valueOf(alpha), fileLocation);
		}	
		
		fileLocation = ExtManager.getExtDir() + "/4ext.prop";
						
		SysInterface.chmodRecursive(fileLocation, "777");		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("menu.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("menu.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("menu.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("menu.color.alpha", String.valueOf(alpha), fileLocation);
		}			
		SysInterface.remountSystemRo();					
		return retVal;
	}		
	
	/**
	 * Returns the result of the alpha write, or false when the file fails hasColorSettings;
	 * read-only is restored for /system paths on both branches.
	 */
	public final boolean setSelectorColorAt(String theme, int alpha, int red, int green, int blue)
	{
		boolean retVal;
		
		String fileLocation = theme + "/4ext.prop";
		if (theme.contains("/system"))
		{
			SysInterface.remountSystemRw();
			SysInterface.chmodRecursive(fileLocation, "777");
		}
		else
		{
			//theme outside /system, we need to be sure we have write access
			File propFile = new File(fileLocation);
			if (!propFile.canWrite())
				SysInterface.chmodRecursive(fileLocation, "777");					
		}
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("selector.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("selector.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("selector.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("selector.color.alpha", String.valueOf(alpha), fileLocation);
			if (theme.contains("/system"))
				SysInterface.remountSystemRo();				
		}
		else
		{
			if (theme.contains("/system"))
				SysInterface.remountSystemRo();				
			retVal = false;
		}
		
		return retVal;
	}	
	
	/**
	 * Selector keys written into each qualifying file of the three, as in setHeaderColor.
	 */
	public final boolean setSelectorColor(int alpha, int red, int green, int blue)
	{
		boolean retVal = false;
		
		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";
		SysInterface.remountSystemRw();
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("selector.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("selector.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("selector.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("selector.color.alpha", String.valueOf(alpha), fileLocation);	
		}

		fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
		SysInterface.chmodRecursive(fileLocation, "777");
		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("selector.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("selector.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("selector.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("selector.color.alpha", String.valueOf(alpha), fileLocation);
		}	
		
		fileLocation = ExtManager.getExtDir() + "/4ext.prop";
						
		SysInterface.chmodRecursive(fileLocation, "777");		
		if (hasColorSettings(fileLocation))
		{		
			FileHelper.updatePropertyFile("selector.color.red", String.valueOf(red), fileLocation);
			FileHelper.updatePropertyFile("selector.color.green", String.valueOf(green), fileLocation);
			FileHelper.updatePropertyFile("selector.color.blue", String.valueOf(blue), fileLocation);
			retVal = FileHelper.updatePropertyFile("selector.color.alpha", String.valueOf(alpha), fileLocation);
		}			
		SysInterface.remountSystemRo();					
		return retVal;
	}	
	
	/**
	 * Chooses the file by color validity, through the same three-step fallback as the color
	 * getters, and returns null if none passes. A file that has an icons location but is missing
	 * color keys is therefore skipped. The pattern admits only letters, digits and slashes.
	 */
	public final String getUserIconsLocation()
	{
		String fileLocation = context.getString(R.string.themes_cache_dir) + "/4ext.prop";
		if (!hasColorSettings(fileLocation))
		{
			fileLocation = context.getString(R.string.sdcard_cache_dir) + "/4ext.prop";
			if (!hasColorSettings(fileLocation))
				{
					fileLocation = ExtManager.getExtDir() + "/4ext.prop";
					if (!hasColorSettings(fileLocation))
						return null;
					}
		}
		return FileHelper.readPropertyFromFile("bitmaps.usericons.location", "([0-9a-zA-Z/]+)", fileLocation);
	}
	
	public static boolean copyThemeTo(String theme)
	{
		boolean retVal = false;
		
		try
		{
			boolean useSdcard = false;
			String location = context.getString(R.string.themes_cache_dir);

			//overwrite this, if we want theme to be stored in sdcard
			DataPool dataPool = (DataPool)context.getApplicationContext();
			useSdcard = dataPool.getPreferences().getBoolean("ext_ui_theme_location_sdcard", false);
			if (useSdcard)
				location = sdcardThemeDir;
			
			File f = new File(location);
			// Created before the chmod and copy so both have a target.
			if (!(f.exists()))
				f.mkdirs();

			// Tests for "system" anywhere in the path, which is looser than the "/system" test in
			// the per-theme setters.
			if (location.contains("system"))
				SysInterface.remountSystemRw();
			SysInterface.chmodRecursive(location, "777");
			retVal = SysInterface.copyToDir(theme + "/*", location);
			if (location.contains("system"))
				SysInterface.remountSystemRo();
		}
		catch(Exception e){}
		
		return retVal;
	}
	
	/**
	 * Points bitmaps.usericons.location at the icons dir inside the themes cache, then copies the
	 * whole theme there. The edit is saved to 4ext.prop.new first, and the original is deleted
	 * only after that save succeeds; a failed save returns false with nothing copied.
	 */
	public static boolean updateIconsLocation(String theme)
	{
		boolean retVal = false;
		
		try
		{
			PropertiesConfiguration store = FileHelper.loadProperties(theme + "/4ext.prop");
			// The value is wrapped in single quotes: if themes_cache_dir resolves to D, the stored
			// value is 'D/icons', quotes included.
			store.setProperty("bitmaps.usericons.location", "'" + context.getString(R.string.themes_cache_dir) + "/icons'");
			
			boolean saved = FileHelper.saveProperties(store, theme + "/4ext.prop.new");
			if (saved)
			{
				//we should be ok to replace the property file
				File old = new File(theme + "/4ext.prop.new");
				File newFile = new File(theme + "/4ext.prop");
				newFile.delete();
				old.renameTo(newFile);
				
				SysInterface.remountSystemRw();
				SysInterface.chmodRecursive(context.getString(R.string.themes_cache_dir), "777");
				// The copy runs after the rename, so the cache gets the updated 4ext.prop; retVal
				// is true only if this copy succeeds.
				if (SysInterface.copyToDir(theme + "/*", context.getString(R.string.themes_cache_dir)))
					retVal = true;
				SysInterface.remountSystemRo();
			}
		}
		catch(Exception e){}
		
		return retVal;
	}
	
	/**
	 * Makes the same icons-location edit on one prop file named directly, then copies only that
	 * file into the themes cache dir.
	 */
	public static boolean updateIconsLocationFile(String file)
	{
		boolean retVal = false;
		
		try
		{
			PropertiesConfiguration store = FileHelper.loadProperties(file);
			store.setProperty("bitmaps.usericons.location", "'" + context.getString(R.string.themes_cache_dir) + "/icons'");
			
			boolean saved = FileHelper.saveProperties(store, file + ".new");
			if (saved)
			{
				//we should be ok to replace the property file
				File old = new File(file + ".new");
				File newFile = new File(file);
				newFile.delete();
				old.renameTo(newFile);
				
				SysInterface.remountSystemRw();
				SysInterface.chmodRecursive(context.getString(R.string.themes_cache_dir), "777");
				if (SysInterface.copyToDir(file, context.getString(R.string.themes_cache_dir)))
					retVal = true;
			}
		}
		catch(Exception e){}
		
		return retVal;
	}

	/**
	 * Builds a new, empty PropertiesConfiguration with the icons location and two force flags set
	 * to no, and returns the result of saving it. It has none of the nine color keys, so
	 * hasColorSettings rejects the file unless its path contains control/theme_export.
	 */
	public static boolean createThemeProps(String location, String iconsLocation)
	{
		PropertiesConfiguration store = new PropertiesConfiguration();
		// As in updateIconsLocation, the value is quoted: iconsLocation X is stored as 'X/icons'.
		store.setProperty("bitmaps.usericons.location", "'" + iconsLocation +"/icons'");
		store.setProperty("bitmaps.usericons.sdcard.force", "no");
		store.setProperty("color.custom.sdcard.force", "no");

		return FileHelper.saveProperties(store, location + "/4ext.prop");
	}
}
