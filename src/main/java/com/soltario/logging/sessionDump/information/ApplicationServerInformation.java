/*
 * Reports the servlet container's server info and its servlet specification version as a titled
 * text block, reading both from the ServletContext of the session given to the constructor.
 */
package com.soltario.logging.sessionDump.information;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public class ApplicationServerInformation extends Information
{
	protected ServletContext context;

	public ApplicationServerInformation( HttpSession session )
	{
		// With a null session the context stays null, so both getters return empty strings and
		// getLine leaves those lines out.
		if (session  != null) 
		{
			context = session.getServletContext( );
		}
	}
    
	public String getApplicationServerName()
	{
		if ( context != null )
		{
		    return context.getServerInfo( );
		}
		return "";
	}
	
    public String getApplicationServerVersion ()
    {
        if ( context != null )
        {
            // Joins the major and minor numbers, so 3 and 1 give "3.1".
            return Integer.toString( context.getMajorVersion( ) ) + "." + Integer.toString( context.getMinorVersion( ) );
        }
        return "";
    }
    	
	public String toString()
	{
		StringBuffer returnedString = getHeader("Application Server Information");
		
		returnedString.append(getLine("application server name", getApplicationServerName()));
		returnedString.append(getLine("servlet specification version", getApplicationServerVersion()));
		returnedString.append('\n');
		
		return  returnedString.toString();
	}
}
