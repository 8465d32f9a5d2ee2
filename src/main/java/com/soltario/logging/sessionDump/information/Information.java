/*
 * Text-formatting helpers shared by the dump sections: a title underlined with one dash per
 * character, and tab-separated key/value lines.
 */
package com.soltario.logging.sessionDump.information;

public abstract class Information
{
	protected StringBuffer getHeader(String header)
	{
		StringBuffer returnedString = new StringBuffer();
		
		returnedString.append(header + "\n");

		for(int i=0; i<header.length();i++)
		{
			returnedString.append("-");
		}
		returnedString.append("\n");
		
		return returnedString;
	}
	
	protected StringBuffer getLine(String key, String val)
	{
		StringBuffer returnedString = new StringBuffer();
		
		// An empty value yields no line at all, while a null value is printed as "null".
		if((val != null) && (val.compareTo("")==0))
		{
			returnedString.append("");
		}
		else
		{
			returnedString.append(key + ":\t" + val + "\n");
		}
		
		return returnedString;
	}
}
