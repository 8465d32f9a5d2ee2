/*
 * Reports the running JVM's vendor, version, VM name, VM vendor and VM version from standard Java
 * system properties as a titled text block.
 */
package com.soltario.logging.sessionDump.information;

public class JDKInformation extends Information
{
	public String getJDKName()
	{
		return System.getProperty("java.vendor");
	}
	
	public String getJDKVersion ()
	{
		return System.getProperty("java.version");
	}
	
	public String getVMName()
	{
		return System.getProperty("java.vm.name");
	}
	
	public String getVMVersion ()
	{
		return System.getProperty("java.vm.version");
	}
	
	public String getVMVendor ()
	{
		return System.getProperty("java.vm.vendor");
	}
	
	public String toString()
	{
		// The five properties follow in a fixed order, then a blank line; the title "JDK
		// Information" has 15 characters, so it is underlined by 15 dashes.
		StringBuffer returnedString = getHeader("JDK Information");
		
		returnedString.append(getLine("java vendor", getJDKName()));
		returnedString.append(getLine("java version", getJDKVersion()));
		returnedString.append(getLine("vm name", getVMName()));
		returnedString.append(getLine("vm vendor", getVMVendor()));
		returnedString.append(getLine("vm version", getVMVersion()));
		returnedString.append('\n');
		
		return  returnedString.toString();
	}
}
