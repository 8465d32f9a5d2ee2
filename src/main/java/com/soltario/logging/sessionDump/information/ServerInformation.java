/*
 * Reports host, port, operating system and JVM memory figures as a titled text block. Host and
 * port come from the urlCalculator bean of the Spring web application context found for the
 * servlet context given to the constructor, so that context must already be set up when an
 * instance is built.
 */
package com.soltario.logging.sessionDump.information;

import com.soltario.management.UrlCalculator;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ServerInformation extends Information
{
	private UrlCalculator calc;
	public ServerInformation(ServletContext servletContext)
	{
		WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		calc = (UrlCalculator) applicationContext.getBean("urlCalculator");
	}

	public String getOperatingSystemVersion()
	{
		return System.getProperty("os.version");
	}

	public String getOperatingSystemName()
	{
		return System.getProperty("os.name");
	}

	public String getHostName()
	{
		return calc.getHost();
	}

	public String getPort()
	{
		return calc.getPort();
	}

	public String getSSLPort()
	{
		//TODO: get the SSL port if applicable
		return "";
	}


	public String getMaxMemory() {
		// Runtime.maxMemory returns Long.MAX_VALUE when the JVM has no heap limit.
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		// Converts bytes to kilobytes rounded to the nearest unit: adding 512 before dividing by
		// 1024 turns 1536 bytes into 2 Kb.
		return ((maxMemory + 512L) / 1024L)+" Kb";
	}
	
	public String getMemoryStatus()
	{
		Runtime rt = Runtime.getRuntime();
		long free = rt.freeMemory();
		long total = rt.totalMemory();
		// The free percentage uses integer division and truncates, so 300 free of 1000 total gives
		// 30%.
		return "total "+((total + 512L) / 1024L)+" Kb, "+"free "+((free + 512L) / 1024L)+" Kb ("+(free*100L/total)+"%) ";
	}
			
	public String toString()
	{
		StringBuffer returnedString = getHeader("Server Information");
		
		returnedString.append(getLine("hostname", getHostName()));
		returnedString.append(getLine("port", getPort()));
		returnedString.append(getLine("SSL port", getSSLPort()));
		returnedString.append(getLine("operating system name", getOperatingSystemName()));
		returnedString.append(getLine("operating system version", getOperatingSystemVersion()));
		returnedString.append(getLine("memory status", getMemoryStatus()));
		returnedString.append(getLine("maximum memory defined", getMaxMemory()));		
		returnedString.append("\n");
		
		return  returnedString.toString();
	}
}
