package com.soltario.management;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host name and HTTP port of this server, for the session dump.
 */
public class UrlCalculator
{
	/**
	 * Kept as the text that was set. It is null until setPort is called.
	 */
	private String port;

	/**
	 * @return this machine's host name, or "localhost" when it can't be resolved
	 */
	public String getHost()
	{
		try
		{
			// The name is resolved again on every call and is not cached.
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}

	public String getPort()
	{
		return port;
	}

	public void setPort(String i_port)
	{
		port = i_port;
	}
}
