package com.soltario.example;

import com.soltario.logging.FormattedLogger;

/**
 * Writes the shop's labels as "Shop <<id>> message" to the log4j logger "Shop.Labels".
 */
public class ShopLabelLogger extends FormattedLogger
{
	@Override
	public String getSourceLabel()
	{
		// Each message starts with this label, then the id in "<<" and ">>", e.g. "Shop <<cart>>
		// added".
		return "Shop";
	}

	@Override
	public String getLoggerName()
	{
		return "Shop.Labels";
	}
}
