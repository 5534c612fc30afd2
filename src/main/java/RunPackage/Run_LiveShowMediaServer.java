package RunPackage;

import ConfigurationPackage.MediaServer_Configuration;

import OS.OSChecker;

import com.sun.management.OperatingSystemMXBean;

import java.awt.EventQueue;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

public class Run_LiveShowMediaServer
{
	public static long DEFAULTSIZE_MIN_MB = 1500;		//	This default minimum heap size (MB) is used for systems with at least 2.5 GB total physical memory
	public static long DEFAULTSIZE_MAX_MB = 0;			//	Default max size is 0, which means it depends only on total system memory - View function calculateMemorySize
	public static long DEFAULTSIZE_SMALLMIN_MB = 900;	//	This default minimum heap size (MB) is used for small systems
	
	public static float DEFAULT_MAXPERCENTAGE = 0.40f;	// 	Take 40% of total physical memory for JVM max heap size
	public static float DEFAULT_MINPERCENTAGE = 0.30f;	// 	Take 30% of total physical memory for JVM min heap size
	
	public static long s_MaxMemory = DEFAULTSIZE_SMALLMIN_MB;
	public static long s_MinMemory = DEFAULTSIZE_SMALLMIN_MB;
	
    public static void runExecCommand(final String p_Addition)
    {
    	// The launch is queued on the AWT event thread rather than run on the caller's thread.
    	EventQueue.invokeLater(new Runnable()
    	{
    		public void run()
    	    {
    	        Process o_Process = null;
    	    	
    	    	try
    	    	{
    		    	String stringCommand = getStartCommand(p_Addition);
    		    	if (stringCommand == null) return;
    		    	
    		    	// The options before the jar are split on single spaces into separate process
    		    	// arguments. The jar path, which may hold spaces and which OS group 1 puts in
    		    	// quotes, and the addition after it stay one argument each.
    		    	int intJarIndex = stringCommand.indexOf(" -jar ");
    		    	String stringJarFile = stringCommand.substring(intJarIndex + 6, stringCommand.length() - ((p_Addition != null) ? p_Addition.length() + 1 : 0));
    		    	
    		    	ArrayList<String> o_CommandList = new ArrayList<String>(Arrays.asList(stringCommand.substring(0, intJarIndex).split(" ")));
    		    	o_CommandList.add("-jar");
    		    	o_CommandList.add(stringJarFile.replace("\"", ""));
    		    	if (p_Addition != null) o_CommandList.add(p_Addition);
    		    	
    		    	ProcessBuilder o_ProcessBuilder = new ProcessBuilder(o_CommandList);
    		    	
    		    	o_ProcessBuilder.directory(new File(getWorkingDirectory()));
    		    	
    		    	StringBuilder stringBuilderProcessOutputFile = new StringBuilder();
    		    	stringBuilderProcessOutputFile.append(OSChecker.getPathUserHomeConfigDirectory());
    		    	stringBuilderProcessOutputFile.append("ProcessOutput");
    		    	// The output file name includes the addition, so instances started with
    		    	// different additions write separate files.
    		    	if (p_Addition != null) stringBuilderProcessOutputFile.append(p_Addition);
    		    	
    		    	File o_ProcessOutputFile = new File(stringBuilderProcessOutputFile.toString());
    		    	
    		    	o_ProcessBuilder.redirectOutput(o_ProcessOutputFile);
    		    	// Standard error is merged into the same output file as standard output.
    		    	o_ProcessBuilder.redirectErrorStream(true);
    		    	
    		    	o_Process = o_ProcessBuilder.start();
    	    	}
    	    	catch (Exception p_Exception)
    	    	{
    	    		o_Process = null;
    	    		System.out.println("MediaServer cannot start second instance:");
    	    		System.out.println(p_Exception.getMessage());
    	    	}
    	    	
    	    	// This is reached both after a normal start and after a failure.
    	    	MediaServer_Configuration.setAdditionalInstance(o_Process);
    	    }
    	});
    }
    
    
	@SuppressWarnings("deprecation")
	public static String getJarDirectory()
    {
	    URL urlWorkingDirectory = Run_LiveShowMediaServer.class.getProtectionDomain().getCodeSource().getLocation();
	    String stringWorkingDirectory = urlWorkingDirectory.getFile();

	    try //// get correct escaped path
	    {
	        // The location URL escapes characters such as spaces. Decoding turns it back into a
	        // file path. On failure, the raw URL path is kept.
	        stringWorkingDirectory = URLDecoder.decode(stringWorkingDirectory, "UTF-8");
	    }
	    catch (Exception e)
	    {
	    }

	    File o_RunFile = new File(stringWorkingDirectory);
	    stringWorkingDirectory = o_RunFile.getParent();
	    
	    if (stringWorkingDirectory.endsWith("build") == true)
	    {
	    	//	Running from the "build" directory - Set directory to "dist" directory
	    	
	    	o_RunFile = new File(stringWorkingDirectory);
	    	stringWorkingDirectory = o_RunFile.getParent() + File.separator + "dist";
	    }

	    return stringWorkingDirectory;
    }
    
    
	@SuppressWarnings("deprecation")
	public static String getWorkingDirectory()
    {
	    URL urlWorkingDirectory = Run_LiveShowMediaServer.class.getProtectionDomain().getCodeSource().getLocation();
	    String stringWorkingDirectory = urlWorkingDirectory.getFile();

	    try //// get correct escaped path
	    {
	        stringWorkingDirectory = URLDecoder.decode(stringWorkingDirectory, "UTF-8");
	    }
	    catch (Exception e)
	    {
	    }

	    File o_RunFile = new File(stringWorkingDirectory);
	    stringWorkingDirectory = o_RunFile.getParent();
	    
	    //	Running from the "build" directory - use its parent directory
	    if (stringWorkingDirectory.endsWith("build") == true)
	    {
	    	o_RunFile = new File(stringWorkingDirectory);
	    	stringWorkingDirectory = o_RunFile.getParent();
	    }
	    
	    return stringWorkingDirectory;
    }
	

    public static long getTotalPhysicalMemorySize()
    {
        OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        return operatingSystemMXBean.getTotalPhysicalMemorySize();
    }
    
    
    public static long getFreePhysicalMemorySize()
    {
        OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        return operatingSystemMXBean.getFreePhysicalMemorySize();
    }
    
    
    /**
     * Sets s_MinMemory and s_MaxMemory in MB. It must run before the start command is built,
     * because that command reads both fields.
     */
    public static void calculateMemorySize()
    {
    	final float floatMB = 1024f * 1024f;
    	
    	long longTotalMemory = getTotalPhysicalMemorySize();
    	getFreePhysicalMemorySize();
    	
    	// Bytes are scaled by the percentage and truncated to whole MB. With 8 GiB (8589934592
    	// bytes), max = 3276 MB and min = 2457 MB.
    	s_MaxMemory = (long) ((longTotalMemory * DEFAULT_MAXPERCENTAGE) / floatMB);
    	s_MinMemory = (long) ((longTotalMemory * DEFAULT_MINPERCENTAGE) / floatMB);
    	
    	long longMinSize = 0;
    	// The threshold is in bytes, as a decimal 2.5 GB. A 2 GiB machine (2147483648 bytes) falls
    	// below it and uses the 900 MB floor.
    	if (longTotalMemory < 2500000000L)
    	{
    		//	Min: Less than 2.5 GB
    		longMinSize = DEFAULTSIZE_SMALLMIN_MB;
    	}
    	else
    	{
    		//	Min: At least 2.5 GB
    		longMinSize = DEFAULTSIZE_MIN_MB;
    	}
    	
    	// The floor is applied to the min and the max separately. On a 2 GiB machine both 614 MB
    	// (min) and 819 MB (max) are raised to 900, so -Xms and -Xmx come out equal.
    	if (s_MinMemory < longMinSize)
    	{
    		//	Min: Set Min size to the minimum that is defined above
    		s_MinMemory = longMinSize;
    	}
    	else if ((DEFAULTSIZE_MAX_MB > 0L) && (s_MinMemory > DEFAULTSIZE_MAX_MB))
    	{
    		//	Min: Check if size is according to a restriction
    		s_MinMemory = DEFAULTSIZE_MAX_MB;
    	}

    	if (s_MaxMemory < longMinSize)
    	{
    		//	Max: Set Max size to the minimum that is defined in definition
    		s_MaxMemory = longMinSize;
    	}
    	else if ((DEFAULTSIZE_MAX_MB > 0L) && (s_MaxMemory > DEFAULTSIZE_MAX_MB))
    	{
    		//	Max: Check if size is according to a restriction
    		s_MaxMemory = DEFAULTSIZE_MAX_MB;
    	}
    	
    	return;
    }
    
    
    /**
     * Builds a java command line that starts LiveShow_MediaServer.jar from the jar directory, with
     * heap flags from calculateMemorySize.
     */
    public static String getStartCommand(String p_Addition)
    {
    	StringBuilder o_StringBuilder = new StringBuilder();
    	
    	try
    	{
    		// The memory sizes must be computed before they are put into the -Xms and -Xmx flags
    		// below.
    		calculateMemorySize();
    		
        	String stringJarDirectory = getJarDirectory();

			o_StringBuilder.append("java");

			// For OS group 1, the jar path is wrapped in quotes. Other groups append it unquoted.
			if (OSChecker.getOSGroupFlag() == 1)
			{
				if (OSChecker.getOSArchitecture().toLowerCase().contains("arm"))
				{
					//	ARM Architecture
					o_StringBuilder.append(" -Xms"+ String.valueOf(s_MinMemory) + "m -Xmx" + String.valueOf(s_MaxMemory) + "m -XX:+UseConcMarkSweepGC -jar \"" + stringJarDirectory + File.separator + "LiveShow_MediaServer.jar\"");
				}
				else
				{
					//	PC Architecture
					o_StringBuilder.append(" -Xms"+ String.valueOf(s_MinMemory) + "m -Xmx" + String.valueOf(s_MaxMemory) + "m -XX:+UseG1GC -XX:MaxNewSize=128m -jar \"" + stringJarDirectory + File.separator + "LiveShow_MediaServer.jar\"");
				}
			}
			else
			{
				if (OSChecker.getOSArchitecture().toLowerCase().contains("arm"))
				{
					//	ARM Architecture
					o_StringBuilder.append(" -Xms"+ String.valueOf(s_MinMemory) + "m -Xmx" + String.valueOf(s_MaxMemory) + "m -XX:+UseConcMarkSweepGC -jar " + stringJarDirectory + File.separator + "LiveShow_MediaServer.jar");
				}
				else
				{
					//	PC Architecture
					o_StringBuilder.append(" -Xms"+ String.valueOf(s_MinMemory) + "m -Xmx" + String.valueOf(s_MaxMemory) + "m -XX:+UseG1GC -XX:MaxNewSize=128m -jar " + stringJarDirectory + File.separator + "LiveShow_MediaServer.jar");
				}
			}
			
			// The extra argument is passed to the started jar after its path.
			if (p_Addition != null)
			{
				o_StringBuilder.append(" ");
				o_StringBuilder.append(p_Addition);
			}
    	}
    	catch (Exception p_Exception)
    	{
    		// Any failure while building the command yields null, which the caller treats as "do
    		// not start".
    		return null;
    	}
    	
    	return o_StringBuilder.toString();
    }
}
