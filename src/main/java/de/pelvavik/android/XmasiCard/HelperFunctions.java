/*
 * Static helpers shared by the rest of the app: array and StringBuffer searches, random values,
 * pixel/DIP and time conversions, slash-separated path splitting, asset and SD card checks, zip
 * extraction, MD5 hashing of strings and files, recursive deletion, stream copying and URL path
 * encoding. The methods keep no state, and the path helpers build on one another: StripAll chains
 * StripExt and StripDir, and extractZipArchive uses ExtractDir for parent folders and copyStream
 * for the bytes. Failures mostly come back as return values (false, an empty string or the
 * unchanged input) rather than as exceptions.
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class HelperFunctions
{
	
	//does an integer array contain a specific value?
	
	public static boolean arrayContains(int[] intArray, int numeric)
	{
		boolean contains = false;
		// Linear scan that stops at the first match; an empty array gives false.
		for(int i = 0; i < intArray.length; i++)
		{
			if(intArray[i] == numeric)
			{
				contains = true;
				break;
			}
		}
		return contains;
	}

	//does a char array contain a specific value?
	
	public static boolean arrayContains(char[] charArray, int charnum)
	{
		boolean contains = false;
		// The int argument is compared with each char's code, so passing 'a' or 97 finds the same
		// element.
		for(int i = 0; i < charArray.length; i++)
		{
			if(charArray[i] == charnum)
			{
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public static boolean stringBufferContainsChar(StringBuffer buffer, char charnum)
	{
		boolean contains = false;
		if(buffer == null)
		{
			return contains;
		}
		else
		{
			if(buffer.length() == 0)
			{
				return contains;
			}
			else
			{
				// Null and empty buffers were already answered with false above; indexOf on the
				// one-character string finds the char at any position.
				int i = buffer.indexOf(String.valueOf(charnum));
				if(i >= 0)
				{
					contains = true;
					return contains;
				}
			}
		}
		return contains;
	}
	
	//wrapper to count the occurrences of a specific character in a text
	
	public static int stringBufferCharContainCount(StringBuffer buffer, char charnum)
	{
		// For a single character, matches cannot overlap, so this is a plain occurrence count.
		return stringBufferStringContainCount(buffer, String.valueOf(charnum));
	}
	
	//count the number of occurencies of a sub-string inside a string buffer
	
	public static int stringBufferStringContainCount(StringBuffer buffer, String targetString)
	{
		int containCounter = 0;
		if(buffer == null)
		{
			return containCounter;
		}
		else
		{
			if(buffer.length() == 0)
			{
				return containCounter;
			}
			else if(targetString.length() == 0)
			{
				// Handled before the loop because indexOf of an empty string matches at every
				// position, even past the end, so the loop below would never reach -1.
				return containCounter;
			}
			else
			{
				int i = 0;
				while(i >= 0)
				{
					i = buffer.indexOf(targetString, i);
					if(i >= 0)
					{
						containCounter += 1;
						// Resuming one past the start of the last match counts overlapping
						// matches: "aaa" searched for "aa" matches at 0 and 1, giving 2.
						i += 1;
					}
				}
				return containCounter;
			}
		}
	}
	
	//checks if a number is between the given range
	
	public static boolean numBewteen(int num, int range1, int range2)
	{
		boolean between = false;
		// Inclusive at both ends and expects range1 <= range2; with the bounds reversed no number
		// passes, so numBewteen(5, 10, 1) is false.
		if(num >= range1)
		{
			if(num <= range2)
			{
				between = true;
			}
		}
		return between;
	}
	
	//get random true/false
	
	public static boolean randomBool()
	{
		boolean result = false;
		// Math.random() lies in [0, 1), so true comes from values above 0.5 and false from the
		// rest, including exactly 0.5.
		if(Math.random() > 0.5)
		{
			result = true;
		}
		return result;
	}
	
    //truncates Math.random(), so the result is always 0
	
	public static int randomInt()
	{
		return (int)Math.random();
	}
	
	//get a random integer number in a given range
	
	public static int randomInt(int rangestart, int rangeend)
	{
		// Equal bounds return that value directly; otherwise the bounds are put in order first, so
		// argument order does not matter.
		int finalNum = rangestart;
		
		if(rangestart != rangeend)
		{
			if(rangestart > rangeend)
			{
				int temprange = rangeend;
				rangeend = rangestart;
				rangestart = temprange;
			}
			
			// Math.random() is below 1, so the result lies in [rangestart, rangeend) and the upper
			// bound is never returned: randomInt(1, 4) and randomInt(4, 1) both give 1, 2 or 3.
			finalNum = (int)(Math.random() * (rangeend - rangestart)) + rangestart;
		}
		
		return finalNum;
	}
	
	//converts pixel width to density independent pixels
	
	public static int pixelToDIP(int pixels, DisplayMetrics metrics)
	{
		// The int cast truncates: 100 pixels at density 1.5 gives 66 DIP, and DIPToPixel turns 66
		// back into 99, so a round trip can lose a pixel.
		return (int)(pixels / metrics.density);
	}
	
	//converts a density independent pixels width into pixels
	
	public static int DIPToPixel(int dips, DisplayMetrics metrics)
	{
		return (int)(dips * metrics.density);
	}
	
	//convert a given time in hours, minutes and seconds to milliseconds
	
	public static long timeToMillisecs(int hours, int minuts, int seconds)
	{
		// 1 hour, 2 minutes, 3 seconds gives ((1*60+2)*60+3)*1000 = 3723000.
		return (((((hours * 60) + minuts) * 60) + seconds) * 1000);
	}
	
	//converts milliseconds to a MM:SS string
	
	public static String millisecsToMMSSString(long millisecs)
	{
		// Leftover milliseconds are dropped: 125500 gives 125 seconds, so 2 minutes and 5 seconds,
		// shown as "02:05". Minutes are not capped at 59 and get a leading zero only below 10.
		int seconds = (int)(millisecs / 1000);
		int minutes = seconds / 60;
		seconds %= 60;
		
		String timeString = "";
		
		if(minutes < 10)
		{
			timeString = "0";
		}
		
		timeString += minutes + ":" ;
		
		if(seconds < 10)
		{
			timeString += "0";
		}
	
		timeString += seconds;
		
		return timeString;
	}
	
	//strip an absolute/relative/network path to a file name (filename.ext)
	public static String StripDir(String path)
	{
		String outPath = path;
		
		// Only "/" counts as a separator: "dir/sub/icon.png" becomes "icon.png", a path without a
		// slash comes back unchanged, and a path ending in "/" becomes empty.
		int i = outPath.lastIndexOf("/");
		if(i != -1)
		{
			outPath = outPath.substring(i + ("/".length()));
		}
		
		return outPath;
	}
	
	//strip extension from filename.ext
	public static String StripExt(String path)
	{
		String outPath = path;
		
		int i = outPath.lastIndexOf(".");
		if(i != -1)
		{
			// A dot counts as an extension only when no slash follows it, so "dir.v1/readme" stays
			// whole while "dir/icon.png" becomes "dir/icon".
			if(outPath.indexOf("/", i + ".".length()) == -1)
			{
				outPath = outPath.substring(0,  i);
			}
		}
		
		return outPath;
	}
	
	//isolate the directory from filename.ext
	public static String ExtractDir(String path)
	{
		String outPath = path;
		
		// The last slash itself is dropped: "a/b/c.png" gives "a/b", and a bare file name gives
		// the empty string.
		int i = outPath.lastIndexOf("/");
		if(i != -1)
		{
			outPath = outPath.substring(0,  i);
		}
		else
		{
			outPath = "";
		}
		
		return outPath;
	}
	
	//fetch the extension from a filename.ext
	public static String ExtractExt(String path)
	{
		String outPath = "";
		
		int i = path.lastIndexOf(".");
		if(i != -1)
		{
			// Uses the same dot-before-slash rule as StripExt; the result leaves out the dot, so
			// "a/icon.png" gives "png" and a name without an extension gives "".
			if(path.indexOf("/", i + ".".length()) == -1)
			{
				outPath = path.substring(i+1,path.length());
			}
		}
		
		return outPath;
	}
	
	//wrapper for both Strip Dir and Strip Ext
	public static String StripAll(String path)
	{
		return StripDir(StripExt(path));
	}
	
	//check if a given asset-path is a file in the application assets
    public static boolean assetIsFile(String path, AssetManager manager)
    {
    	boolean isFile = false;
    	
    	try
    	{
    		// Opening and closing a stream at once tests whether the path exists; any IOException,
    		// such as for a missing path, gives false.
    		InputStream checkStream = manager.open(path);
    		
   			checkStream.close();   			
    		isFile = true;
    	}
    	catch (IOException e)
    	{
    	}
    	
    	return isFile;
    }

    //extract a zip to a folder structure
    
    public static boolean extractZipArchive(File zipPath, File targetPath)
    {
    	return extractZipArchive(zipPath.toString(), targetPath.toString());
    }
    
	public static boolean extractZipArchive(String zipPath, String targetPath)
	{
		boolean success = true;
		
		//correct paths which do not have a "/" at the end
		if(!(targetPath.endsWith("/")))
		{
			// The trailing slash lets entry names be appended directly when target paths are built
			// below.
			targetPath += "/";
		}
		
		try
		{
			ZipFile zipFile = new ZipFile(zipPath);
			// The canonical target gets a trailing separator so that the prefix test below cannot
			// accept a sibling folder: with target "/data/out/", a resolved "/data/outside/x" does
			// not start with "/data/out/".
			String targetCanonicalPath = new File(targetPath).getCanonicalPath();
			if(!(targetCanonicalPath.endsWith(File.separator)))
			{
				targetCanonicalPath += File.separator;
			}
		    Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
		    while (enumeration.hasMoreElements())
		    {
		    	ZipEntry zipEntry = enumeration.nextElement();
			    String zipTargetPath = targetPath + zipEntry.getName();
			    //entries that would end up outside the target folder are skipped
			    if(!(new File(zipTargetPath).getCanonicalPath().startsWith(targetCanonicalPath)))
			    {
			    	continue;
			    }
			    //directory entries are skipped, folders are created for the files they contain
			    if(!zipEntry.isDirectory())
			    {
			    	int readerBufferSize = 1024;
			    	
			        // Each file's parent folders are created from its own path, so archives
			        // without directory entries still unpack into nested folders.
			        File zipTargetFolder = new File(ExtractDir(zipTargetPath));
			        File zipTargetFile = new File(zipTargetPath);
			        
			        try
			        {
			        	zipTargetFolder.mkdirs();
			        	zipTargetFile.createNewFile();
						
				        //get stream from the zip entry
					    BufferedInputStream inStream = new BufferedInputStream(zipFile.getInputStream(zipEntry), readerBufferSize);
					      
					    //create new output stream
				        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(zipTargetPath), readerBufferSize);
					      
				        //copy inputstream to outputstream
				        copyStream(inStream, outStream, readerBufferSize);
				        
					    //ensure that all content has been written
						outStream.flush();
						   
					    //cleanup
					    outStream.close();
					    inStream.close();
			        }
			        catch (Exception e)
			        {
				        //something went wrong: the archive is not unpacked wholly
				        e.printStackTrace();
						
						System.out.println( "failzor!" );
						// A failing entry makes the whole result false, but the loop carries on
						// with the remaining entries.
						success = false;
			        }
			    }
		    }
		    zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			// If the archive cannot be opened or the target path cannot be resolved, extraction
			// ends with false.
			success = false;
		}
		
		return success;
	}
	
	//check if the SD card is mounted
	
	public static boolean isSDReady()
    {
    	// Only the MEDIA_MOUNTED state counts; read-only mounts and all other states give false.
    	return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }	
	
	//generate a MD5 hash from the given String
	
    public static String md5(String s)
    {
        try {        
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            
            //get byte array from string
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for(int i = 0; i < messageDigest.length; i++)
            {
                // Masking with 0xFF stops negative bytes from being sign-extended, and "%02x"
                // keeps leading zeros: byte -1 gives "ff" and byte 5 gives "05", so the result is
                // always 32 lowercase hex characters.
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            
            return hexString.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached only when hashing throws; callers get the empty string instead of an exception.
        return "";
    }		
    
    //generate a MD5 hash from the given File
    
    public static String md5File(File file)
    {
        try {        
            // Create MD5 Hash
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // Every byte read through the DigestInputStream is fed into md, so the loop below only
            // has to drain the file and throws the buffer contents away.
            DigestInputStream dis = new DigestInputStream(new FileInputStream(file), md);

            // Read all the data from the stream
            byte[] buf = new byte[1024];
            int len = 0;

			do {
			    len = dis.read(buf, 0, buf.length);
			} while (len != -1);
			dis.close();
			
            // The digest is taken only after the stream has been read to its end, then formatted
            // the same way as in md5().
            byte messageDigest[] = md.digest();
            
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for(int i = 0; i < messageDigest.length; i++)
            {
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            
            return hexString.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return "";
    }			
		
    
    /**
     * Deletes depth first, removing a directory's files and subfolders before the directory
     * itself, because File.delete() does not remove a folder that still has contents. The results
     * of delete() are ignored.
     */
    public static void deleteDirectory(File path)
    {
        if( path.isDirectory() )
        {
                String[] files = path.list();

                for(int i=0; i < files.length; i++)
                {
                        File newFile = new File(path, files[i]);

                        if( newFile.isDirectory() )
                        {
                                deleteDirectory(newFile);
                        }
                        else
                        {
                                newFile.delete();
                        }
                }
                path.delete();
        }
        else
        {
                path.delete();
        }
    }    	
	
	//copy the contents of one stream to the other
	
	public static void copyStream(InputStream inStream, OutputStream outStream) throws IOException
	{
		copyStream(inStream, outStream, 2048);
	}
	
	/**
	 * Copies until read() returns -1 and writes only the c bytes actually read, since the last
	 * read may fill the buffer only in part. Neither stream is flushed or closed here; the caller
	 * owns both, as extractZipArchive shows by flushing and closing after the copy.
	 */
	public static void copyStream(InputStream inStream, OutputStream outStream, int bufferSize) throws IOException
	{
        byte[] buffer = new byte[bufferSize];
        int c;
        
		while((c = inStream.read(buffer, 0, buffer.length)) != -1) {
		    outStream.write(buffer, 0,c);
		}
	}	
	
	
	//encodes each path segment of an input URL with URL-Encode
	
	public static URL encodeURL(URL aURL)
	{
		// If the rebuilt text is not a valid URL, the input is returned unchanged.
		URL returnURL = aURL;
		
		// A path such as "/a b/c.png" splits into "", "a b" and "c.png"; the leading empty segment
		// makes the joined path start with "/".
		String[] splitPath = aURL.getFile().split("/");
		StringBuffer newString = new StringBuffer();
		
		newString.append(aURL.getProtocol());
		newString.append("://");
		newString.append(aURL.getHost());
		// getPort() is -1 when the URL names no port, so a port is written only when one was
		// given.
		if(aURL.getPort() != -1)
		{
			newString.append(":" + aURL.getPort());
		}

		for(int i = 0; i < splitPath.length; i++)
		{
			//encode the filename specific
			//(the form encoding's "+" for a space is a plain "+" in a path)
			splitPath[i] = URLEncoder.encode(splitPath[i]).replace("+", "%20");
			
			newString.append(splitPath[i]);
			if(i < (splitPath.length - 1))
			{
				newString.append("/");
			}
		}
				
		URL composedURL = null;
		try
		{
			composedURL = new URL(newString.toString());
		}
		catch (MalformedURLException e)
		{		
		}
		
		if(composedURL != null)
		{
			returnURL = composedURL;
		}
		
		return returnURL;
	}
}
