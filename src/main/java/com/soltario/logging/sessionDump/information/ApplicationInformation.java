/*
 * Renders a titled block with the application name and version for the session dump; subclasses
 * supply both values, and an empty value drops its line.
 */
package com.soltario.logging.sessionDump.information;

public abstract class ApplicationInformation extends Information
{
	public abstract String getApplicationVersion();
	public abstract String getApplicationName();
	
	@Override
	public String toString()
	{
		StringBuffer returnedString = getHeader("Application Information");
		
		returnedString.append(getLine("application path", getApplicationName()));
		returnedString.append(getLine("application version", getApplicationVersion()));
		returnedString.append("\n");
		
		return  returnedString.toString();
	}
}
