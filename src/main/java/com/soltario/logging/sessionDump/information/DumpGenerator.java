package com.soltario.logging.sessionDump.information;

import com.soltario.logging.LoggerManager;
import com.soltario.management.UrlCalculator;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This class will take the string containing the session dump information,
 * and generate the dump file.
 */
public class DumpGenerator
{
	private final String LOG_DIRECTORY = File.separator + "logs";
	private final String INDEX_FILENAME = "index.html";
	private final String DUMP_FILENAME_SUFFIX = ".log";
	private final String DUMP_FILENAME_PREFIX = "ws_";
	
	//log on to debug log file
	private static Logger logger =
			LoggerManager.getInstance().getLogger("Debug", "SessionDump", null, null, DumpGenerator.class.getName());

	public void createDumpFile(HttpSession session, String contents)
	{
		String fileName = "";
		String baseDirectory = "";

		try
		{
			// The file name is ws_<sessionId>.log, so each session writes its own file.
			fileName = DUMP_FILENAME_PREFIX+session.getId()+DUMP_FILENAME_SUFFIX;
			// Get the server name from the context.
			WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(
					session.getServletContext());
			UrlCalculator calc = (UrlCalculator) applicationContext.getBean("urlCalculator");
		    String serverName = calc.getHost();
		    
			baseDirectory = getLogRootDir(serverName);
			
			File dumpFile = new File(baseDirectory + File.separator + fileName);
			// A false result only means the file already existed; writing still goes on in append
			// mode, so a second dump for the same session is added to the end of the file.
			boolean result = dumpFile.createNewFile();
	        if(!result) {
	            logger.error("Failed to create " + dumpFile.getAbsolutePath());    
	        }        
			FileWriter fw = new FileWriter(dumpFile, true);
			PrintWriter pw = new PrintWriter(fw);

			//in order to has each row we should replace \n with \r\n
			//notepad can't identify \n
			contents = contents.replaceAll("\n", "\r\n");
			pw.println(contents);

			pw.close();
			fw.close();
			
			// The index is updated only after the dump file has been written; if an exception is
			// thrown earlier, the catch skips the index entry.
			updateIndexFile(baseDirectory, fileName, session.getId());
		}
		catch (Exception e)
		{		
			logger.warn("Failure in DumpGenerator.createDumpFile() " + e.getMessage());
		}
	}
	
	private String getLogRootDir(String serverName) {
		String userDir = System.getProperty("user.dir");
		// Under Tomcat the root is <catalina.base>/soltario; otherwise it is the working directory.
		String baseDirectory = System.getProperty("catalina.base");  
		if(baseDirectory!=null)
			userDir = baseDirectory + File.separator + "soltario";

		// Prefer a per-server sub-directory of the log directory when it exists
		File clusterDir = new File(userDir + LOG_DIRECTORY + File.separator + serverName);
		// A <root>/logs/<host> directory is used only if it already exists; nothing is created
		// here, and otherwise dumps go to <root>/logs.
		if(clusterDir.exists())
		{
			baseDirectory = clusterDir.getPath();
		}
		else
		{
			baseDirectory = userDir + LOG_DIRECTORY;
		}
		return baseDirectory;
	}

	/**
	 * This method will create the index.html which contains the list of all dump file being generated.
	 * If file exist will update adding new item to the file. 
	 */
	synchronized private void updateIndexFile(String baseDirectory, String fileName, String sessionId) {
		try
		{
			File dumpFile = new File(baseDirectory + File.separator + INDEX_FILENAME);
			// The heading is written only when the file is created, so later sessions just append
			// link lines.
			if(!dumpFile.exists()) {
				boolean result = dumpFile.createNewFile();
		        if(!result) {
		            logger.debug("Failed to create " + dumpFile.getAbsolutePath());    
		        }
		        FileWriter fw = new FileWriter(dumpFile, true);
				PrintWriter pw = new PrintWriter(fw);

				pw.println("<H1>A list of Session Dumps</H1><BR>");

				fw.close();
				pw.close();		
			} 
			FileWriter fw= new FileWriter(dumpFile, true);
			PrintWriter pw = new PrintWriter(fw);
			// The link is relative, so it works only because the index and the dump file are in
			// the same directory.
			pw.println("<a href=\""+fileName+"\">Dump File for session id:"+sessionId+", generated at "+new Date()+"</a><BR>");
			fw.close();
			pw.close();
		} 
		catch (Exception e)
		{		
			logger.warn("Failure in DumpGenerator.updateIndexFile() " + e.getMessage());
		}	
	}	
}
