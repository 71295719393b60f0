/*
 * Static file helpers for the recovery tools. They copy assets to disk, write and read a small
 * version properties text, read a first line or a regex capture from a file, load and save Commons
 * Configuration property files, and write an md5 checksum list. Every helper that builds a path
 * from a resource string or opens assets reads the static dataPool, which only the constructor
 * sets, so a FileHelper must be created first; each new instance replaces the pool for all
 * callers. writeVersionProperties writes the same two files that readCachedVersion later scans.
 */
package ext.recovery.control;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.PropertiesConfiguration;

public final class FileHelper {

    /**
     * Null until the first constructor call; methods that need it then fail inside their own catch
     * blocks and return their usual failure value.
     */
    private static DataPool dataPool;
 
	public FileHelper(DataPool mDataPool)
		{
		dataPool = mDataPool;
		}

	/**
	 * Copies the info file from the cache device that SysInterface.findCacheDevice(true) reports
	 * to a file named version under the extension directory; errors are only printed, so the
	 * caller cannot tell whether the copy happened.
	 */
	public static void writeVersionInfo()
		{
        try {
        	
        String recoveryInfoPath = new StringBuilder().append(SysInterface.findCacheDevice(true))
        		.append(dataPool.getString(R.string.recovery_info_file)).toString();
        
            String versionFilePath = new StringBuilder().append(ExtManager.getExtDir())
            	.append("/version").toString();
            
            SysInterface.copyFile(recoveryInfoPath, versionFilePath);
            } catch (Exception ex)
            	{
        		ex.printStackTrace();
            	}
		}
	
	public static String readCachedVersion() {
		  // A version is d.d.d preceded by three or four digits, e.g. 123.4.5 or 1234.5.6. The
		  // four-digit form is searched over a whole file before the three-digit form, because the
		  // shorter pattern also matches inside a longer version: on ext.version=1234.5.6 it finds
		  // 234.5.6.
		  Pattern versionPattern8 = Pattern.compile("([0-9][0-9][0-9][.][0-9][.][0-9])");
		  Pattern versionPattern9 = Pattern.compile("([0-9][0-9][0-9][0-9][.][0-9][.][0-9])");
		  String version = null;
		  try {
		    // First source is the info file under /cache, read once for the four-digit form and,
		    // only if that finds nothing, a second time from the start for the three-digit form.
		    File versionFile = new File("/cache" + dataPool.getString(R.string.recovery_info_file));
		    FileInputStream stream = null;
		    BufferedReader reader;
		    String line;
		    if (versionFile.exists()) {
		      stream = new FileInputStream(versionFile);
		      reader = new BufferedReader(new InputStreamReader(stream));
		      line = new String();
		      do {
		        line = reader.readLine();
		        if (line == null) {
		          version = null;
		          break;
		        }
		        Matcher m = versionPattern9.matcher(line);
		        if (m.find()) {
		          version = m.group(1);
		          break;
		        } else {
		          version = null;
		        }
		      } while (true);
		      stream.close();

		      if (version != null) return version;
		      stream = new FileInputStream(versionFile);
		      reader = new BufferedReader(new InputStreamReader(stream));
		      line = new String();
		      do {
		        line = reader.readLine();
		        if (line == null) break;
		        Matcher m = versionPattern8.matcher(line);
		        if (m.find()) {
		          version = m.group(1);
		          break;
		        } else {
		          version = null;
		        }
		      } while (true);
		      stream.close();
		    }

		    // Second source, used when the cache file is absent or holds no version: the
		    // properties file on external storage, scanned the same two ways; this branch returns
		    // whatever it finds, null included.
		    if (version == null) {
		      versionFile = new File(ExtManager.
		    		  getExternalStorage() + dataPool.getString(R.string.recovery_prop_file));
		      stream = new FileInputStream(versionFile);
		      reader = new BufferedReader(new InputStreamReader(stream));
		      line = new String();
		      do {
		        line = reader.readLine();
		        if (line == null) break;
		        Matcher m = versionPattern9.matcher(line);
		        if (m.find()) {
		          version = m.group(1);
		          break;
		        } else {
		          version = null;
		        }
		      } while (true);
		      stream.close();

		      if (version == null) {
		        stream = new FileInputStream(versionFile);
		        reader = new BufferedReader(new InputStreamReader(stream));
		        line = new String();
		        do {
		          line = reader.readLine();
		          if (line == null) break;
		          Matcher m = versionPattern8.matcher(line);
		          if (m.find()) {
		            version = m.group(1);
		            break;
		          } else {
		            version = null;
		          }
		        } while (true);
		        stream.close();
		      }
		      return version;
		    }

		  } catch (FileNotFoundException fe) {
		    // a missing file falls back to the property file
		    try {
		      // If the properties file is missing here as well, that exception is swallowed and
		      // version stays null for the last attempt below.
		      File versionFile = new File(ExtManager.
		    		  getExternalStorage() + dataPool.getString(R.string.recovery_prop_file));
		      FileInputStream stream = new FileInputStream(versionFile);
		      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		      String line = new String();
		      do {
		        line = reader.readLine();
		        if (line == null) break;
		        Matcher m = versionPattern9.matcher(line);
		        if (m.find()) {
		          version = m.group(1);
		          break;
		        }
		      } while (true);
		      stream.close();

		      if (version != null) return version;
		      stream = new FileInputStream(versionFile);
		      reader = new BufferedReader(new InputStreamReader(stream));
		      line = new String();
		      do {
		        line = reader.readLine();
		        if (line == null) break;
		        Matcher m = versionPattern8.matcher(line);
		        if (m.find()) {
		          version = m.group(1);
		          break;
		        }
		      } while (true);
		      stream.close();
		    } catch (FileNotFoundException missing) {
		    } catch (Exception readEx) {
		      readEx.printStackTrace();
		    }
		  } catch (Exception ex) {
		    try {
		      // Any other failure, such as an I/O error or a null dataPool, also retries the
		      // properties file; every error in this retry resets version to null.
		      File versionFile = new File(ExtManager.
		    		  getExternalStorage() + dataPool.getString(R.string.recovery_prop_file));
		      FileInputStream stream = new FileInputStream(versionFile);
		      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		      String line = new String();
		      do {
		        line = reader.readLine();
		        if (line == null) break;
		        Matcher m = versionPattern9.matcher(line);
		        if (m.find()) {
		          version = m.group(1);
		          break;
		        }
		      } while (true);
		      stream.close();

		      if (version == null) {
		        stream = new FileInputStream(versionFile);
		        reader = new BufferedReader(new InputStreamReader(stream));
		        line = new String();
		        do {
		          line = reader.readLine();
		          if (line == null) break;
		          Matcher m = versionPattern8.matcher(line);
		          if (m.find()) {
		            version = m.group(1);
		            break;
		          } else {
		            version = null;
		          }
		        } while (true);
		        stream.close();
		      }
		    } catch (FileNotFoundException fe) {
		      version = null;
		    } catch (Exception me) {
		      me.printStackTrace();
		      version = null;
		    }
		  }

		  // Last attempt whenever no version was found yet; only the three-digit form is tried, so
		  // a file with no match at all still gives null.
		  if (version == null) {
		    try {
		      File versionFile = new File(ExtManager.
		    		  getExternalStorage() + dataPool.getString(R.string.recovery_prop_file));
		      FileInputStream stream = new FileInputStream(versionFile);
		      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		      String line = new String();
		      do {
		        line = reader.readLine();
		        if (line == null) break;
		        Matcher m = versionPattern8.matcher(line);
		        if (m.find()) {
		          version = m.group(1);
		          break;
		        } else {
		          version = null;
		        }
		      } while (true);
		      stream.close();
		    } catch (FileNotFoundException fe) {
		    } catch (Exception exe) {
		      exe.printStackTrace();
		    }
		  }
		  return version;
		}

	/**
	 * Returns the first line without its terminator, or null for an empty, missing or unreadable
	 * file; errors are swallowed without printing.
	 */
	public static String readFirstLine(String filename) {
		String line = null;
		try
			{
			File versionFile = new File(filename);
			FileInputStream stream = new FileInputStream(versionFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			line = reader.readLine();

			if(line == null)
				line = null;
			stream.close();
			} catch (FileNotFoundException fe)
				{
				// Existence check
				}
			catch (Exception ex)
				{
				}

		return line;
		}

	/**
	 * Returns capture group 1 of the first line where pattern is found, e.g. ext.version=(.*) on
	 * the line ext.version=1.2 gives 1.2, or null if no line matches or reading fails. A pattern
	 * with no group makes group(1) throw, and the generic catch leaves null; an invalid pattern is
	 * compiled outside the try and throws to the caller.
	 */
	public static String readMatchingGroup(String filename, String pattern) {
		FileInputStream stream = null;
		Pattern versionPattern = Pattern.compile(pattern);
		String version = null;
		try {
		  File versionFile = new File(filename);
		  stream = new FileInputStream(versionFile);
		  BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		  String line = new String();
		  do {
		    line = reader.readLine();
		    if (line == null) {
		      version = null;
		      break;
		    }
		    Matcher m = versionPattern.matcher(line);
		    if (m.find()) {
		      version = m.group(1);
		      break;
		    } else {
		      version = null;
		    }
		  } while (true);
		  stream.close();
		} catch (FileNotFoundException fe) {
		  fe.printStackTrace();
		} catch (Exception ex) {
		  try {
		    stream.close();
		  } catch (IOException e) {
		    e.printStackTrace();
		  }
		}

		return version;
		}

	/**
	 * Copies the asset of the same name into the app files directory, replacing any earlier copy,
	 * and returns true only if the file exists there afterwards. The first delete resolves
	 * filename against the process working directory, not the files directory.
	 */
	public static boolean copyAssetToFiles(String filename) {
		final String ASSET_FILE_NAME = filename;
		Boolean result = false;
		File staleFile = new File(ASSET_FILE_NAME);
		if (staleFile.exists()) {
		  staleFile.delete();
		}

		try {

		  File newFile = new File(dataPool.getFilesDir() + "/" + ASSET_FILE_NAME);

		  if (newFile.exists()) {
		    newFile.delete();
		  }
		} catch (Exception ex) {
		  ex.printStackTrace();
		}

		try {
		  InputStream assetFile = dataPool.getAssets().open(ASSET_FILE_NAME);

		  File filesDirPath = dataPool.getFilesDir();
		  if (!filesDirPath.exists()) {
		    filesDirPath.mkdirs();
		  }
		  // MODE_PRIVATE creates or truncates the file in the context's files directory, readable
		  // only by this app.
		  FileOutputStream fileOut = dataPool.getApplicationContext().openFileOutput(ASSET_FILE_NAME, Context.MODE_PRIVATE);

		  copyStream(assetFile, fileOut);

		  assetFile.close();
		  fileOut.flush();
		  fileOut.close();
		  // result becomes true only when the copy exists; any exception above, such as a missing
		  // asset, returns false.
		  testCopiedFileExists: {
		    File f = new File(dataPool.getFilesDir() + "/" + ASSET_FILE_NAME);
		    if (f.exists()) {
		      result = true;
		      break testCopiedFileExists;
		    } else {
		      break testCopiedFileExists;
		    }
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		  result = false;
		  return result;
		}
		return result;
		}

	/**
	 * Same steps as copyAssetToFiles but writes to filePath; only the files directory is created,
	 * so the parent of filePath must already exist or FileOutputStream throws and false is
	 * returned.
	 */
	public static boolean copyAssetTo(String filename, String filePath) {
		final String ASSET_FILE_NAME = filename;
		Boolean result = false;
		File staleFile = new File(ASSET_FILE_NAME);
		if (staleFile.exists()) {
		  staleFile.delete();
		}

		try {
		  File newFile = new File(filePath);

		  if (newFile.exists()) {
		    newFile.delete();
		  }
		} catch (Exception ex) {
		  ex.printStackTrace();
		}

		try {
		  InputStream assetFile = dataPool.getAssets().open(ASSET_FILE_NAME);

		  File filesDirPath = dataPool.getFilesDir();
		  if (!filesDirPath.exists()) {
		    filesDirPath.mkdirs();
		  }
		  FileOutputStream fileOut = new FileOutputStream(filePath);

		  copyStream(assetFile, fileOut);

		  assetFile.close();
		  fileOut.flush();
		  fileOut.close();
		  testCopiedFileExists: {
		    File f = new File(filePath);
		    if (f.exists()) {
		      result = true;
		      break testCopiedFileExists;
		    } else {
		      break testCopiedFileExists;
		    }
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		  result = false;
		  return result;
		}
		return result;
		}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so callers close
	 * both.
	 */
	private static void copyStream(InputStream input, FileOutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		while(true)
			{
			int count = input.read(buffer);
			if(count == -1)
				{
				break;
				}
			out.write(buffer, 0, count);
			}
		}

	/**
	 * With softwareVersion 1234.5.6 and buildDate b the text is ext.version=1234.5.6 and
	 * ext.build=b, each line ending in a newline; it overwrites the external-storage properties
	 * file and then the /cache info file.
	 */
	public static boolean writeVersionProperties(String softwareVersion, String buildDate) {
		
		String versionText = "ext.version=" + softwareVersion + "\next.build=" + buildDate + "\n";

		boolean retval = false;
		try
			{
			String versionFilePath = new StringBuilder().append(ExtManager.getExternalStorage())
	        		.append(dataPool.getString(R.string.recovery_prop_file)).toString();
			
			File versionFile = new File(versionFilePath);
			OutputStream stream = new BufferedOutputStream(new FileOutputStream(versionFile, false));
			stream.write(versionText.getBytes());
			stream.close();

			// A failure on this second file returns false even though the properties file above
			// has already been rewritten.
			String toolsVerPath = new StringBuilder().append("/cache").append(dataPool.getString(R.string.recovery_info_file)).toString();
			File newVersionFile = new File(toolsVerPath);
			stream = new BufferedOutputStream(new FileOutputStream(newVersionFile, false));
			stream.write(versionText.getBytes());
			stream.close();

			retval = true;
			} catch (Exception ex)
				{
				retval = false;
				}

		return retval;
		}

	/**
	 * Overwrites filename with text in the platform default charset; returns false on any error,
	 * such as a missing parent directory.
	 */
	public static boolean writeText(String filename, String text)
		{
		boolean retval = false;
		try
			{
				
			File file = new File(filename);
			OutputStream stream = new BufferedOutputStream(new FileOutputStream(file, false));
			stream.write(text.getBytes());
			stream.close();

			retval = true;
			} catch (Exception ex)
				{
				retval = false;
				}
		
		return retval;
		}	

	/**
	 * Elements are written as-is with no separator, so callers end each line themselves, as
	 * writeChecksumFile does; an element that is not a String throws ClassCastException and the
	 * result is false.
	 */
	public static boolean writeLines(String filename, ArrayList lines)
		{
		boolean result = false;
		try
			{
				
			File file = new File(filename);
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file, false));
			for(int i = 0; i < lines.size(); i++)
				{
				out.write(((String) lines.get(i)).getBytes());
				}

			out.close();

			result = true;
			} catch (Exception ex)
				{
				result = false;
				}
		return result;
		}

	
	/**
	 * Loads filename and returns the value of key, or null if it is absent, the file cannot be
	 * read, or the optional keyRegExPattern finds no match. With a pattern, capture group 1 of its
	 * first match replaces the value: ([0-9]+)[.] on 1234.5.6 gives 1234.
	 */
	public static String readPropertyFromFile(String key, String keyRegExPattern, String filename) 
		{
		String value = null;
		PropertiesConfiguration propStore = new PropertiesConfiguration();
		try
			{
			FileInputStream reader = new FileInputStream(filename);
			propStore.load(reader);
			String propertyValue = propStore.getString(key);
			if(keyRegExPattern != null)
				{
				Pattern pattern = Pattern.compile(keyRegExPattern);
				if(propertyValue == null)
					return null;
				Matcher matcher = pattern.matcher(propertyValue);

				if(matcher.find())
					propertyValue = matcher.group(1);
				else
					propertyValue = null;
				}
			
			reader.close();
			value = propertyValue;
			} catch (Exception ex)
				{
				ex.printStackTrace();
				}
		
		return value;
		}		
		
	
	/**
	 * Loads filename, sets the key (adding it when absent) and saves the whole configuration back
	 * to the same file; false on any load or save failure.
	 */
	public static boolean updatePropertyFile(String propertyToLookFor, String valueToUpdate, String filename) 
		{
		FileInputStream reader = null;
		FileOutputStream stream = null;
		
		PropertiesConfiguration propStore = new PropertiesConfiguration();
		boolean result = false;
		
		try
			{
			reader = new FileInputStream(filename);
			propStore.load(reader);
			reader.close();
			propStore.setProperty(propertyToLookFor, valueToUpdate);
			propStore.save(filename);
			if (stream != null)
				stream.close();
			result = true;
			} catch (Exception ex)
				{
				ex.printStackTrace();
				result = false;
				}

		return result;
		}

	/**
	 * Returns null on any failure, such as a missing file, so callers must check before passing
	 * the result to saveProperties.
	 */
	public static PropertiesConfiguration loadProperties(String targetFile) 
		{
		PropertiesConfiguration propStore = new PropertiesConfiguration();
		try
			{
			FileInputStream finputStream = new FileInputStream(targetFile);
			propStore.load(finputStream);
			finputStream.close();
			} catch (Exception ex)
				{
				ex.printStackTrace();
				propStore = null;
				}
		return propStore;
		}
	
	/**
	 * A null propStore, e.g. from a failed loadProperties, throws inside the try and gives false.
	 */
	public static boolean saveProperties(PropertiesConfiguration propStore, String targetFile) 
		{
		boolean result = false;
		try
			{
			propStore.save(targetFile);
			result = true;
			} catch (Exception ex)
				{
				ex.printStackTrace();
				result = false;
				}
		return result;
		}

	/**
	 * Writes signatures, a map from file name to hash, as md5sum-style lines (hash, two spaces,
	 * name) into nandroid.md5 beside filename, replacing any old file. The directory ends at the
	 * last slash (char 47): /sdcard/backup/img gives /sdcard/backup. With the slash at index 0 or
	 * 1, or absent, the whole filename is the directory, so /img gives /img/nandroid.md5. HashMap
	 * order is unspecified, so line order can vary; non-String keys or values throw and give
	 * false.
	 */
	public static boolean writeChecksumFile(String filename, HashMap signatures) {

		int end = filename.lastIndexOf(47);
		String newDir = ((end <= 1) ? filename : filename.substring(0, end))
			.toString();
		String assetFile = (new StringBuilder().append(newDir).append("/nandroid.md5"))
			.toString();
		File f = new File(assetFile);
		if(f.exists()) {
			f.delete();
		}

		ArrayList lines = new ArrayList();

		boolean result = false;

			try {
				Iterator i = signatures.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry) i.next();
					String name = (String) entry.getKey();
					String signature = (String) entry.getValue();
					lines.add(new StringBuilder().append(signature).append("  ").append(name)
						.append("\n").toString());
				}


				result = writeLines(assetFile, lines);
				
			}
			catch (Exception ex) {
				result = false;
			}
		return result;
		}	
	
	/**
	 * Decodes as UTF-8 and appends the platform line separator after every line, the last
	 * included; returns null on failure but an empty string for an empty file.
	 */
	public static String readFileText(String filename) {
		StringBuilder text = new StringBuilder();
		try {
			String NL = System.getProperty("line.separator");
			Scanner scanner = new Scanner(new FileInputStream(filename), "UTF-8");
			try {
				while (scanner.hasNextLine()){
					text.append(scanner.nextLine() + NL);
				}
			}
				finally{
					scanner.close();
				}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
				
		return text.toString();
	}
	
	/**
	 * Lines come back without terminators, an empty list for an empty file, or null if the file
	 * cannot be opened.
	 */
	public static ArrayList readLines(String textFileName) {
		ArrayList lines = new ArrayList();
			  try {
			    Scanner scanner = new Scanner (new FileInputStream(textFileName), "UTF-8");
			    try {
			    	while (scanner.hasNextLine()){
			      lines.add(scanner.nextLine());
			    	}
			    }
			    finally {
			      scanner.close();
			    }
			  }
			  catch (Exception ex) 
			    {
			    ex.printStackTrace();
			  lines =  null;
			  }
			  return lines;
			}

	}
