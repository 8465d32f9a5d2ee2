package com.soltario.logging.sessionDump.events;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An event reported to the session dump: the data that it carries, by data token.
 */
public class DumpEvent
{
	/**
	 * LinkedHashMap keeps the tokens in the order the keys were given. A repeated key keeps its
	 * first position but holds the last value given for it.
	 */
	private final Map<String, Data> tokens = new LinkedHashMap<String, Data>();

	/**
	 * @param i_keys - the data tokens; a null token is skipped
	 * @param i_values - the reported text of each token
	 */
	public DumpEvent(String[] i_keys, String[] i_values)
	{
		// i_values needs at least as many entries as i_keys, or an ArrayIndexOutOfBoundsException
		// is thrown. Extra values are ignored.
		for (int i = 0; i < i_keys.length; i++)
		{
			if (i_keys[i] != null)
				tokens.put(i_keys[i], new Data(i_values[i]));
		}
	}

	public Set<Map.Entry<String, Data>> getTokens()
	{
		return tokens.entrySet();
	}

	public Data getData(String i_token)
	{
		return tokens.get(i_token);
	}

	/**
	 * @return the exception's stack trace as text
	 */
	public static String parseException(Throwable i_ex)
	{
		StringWriter stringWriter = new StringWriter();
		// printStackTrace writes the causes and suppressed exceptions as well, so the text can
		// span many lines.
		i_ex.printStackTrace(new PrintWriter(stringWriter));
		return stringWriter.toString();
	}

	/**
	 * The reported text of one data token; two Data with the same text are equal.
	 */
	public static class Data
	{
		private final String text;

		public Data(String i_text)
		{
			text = i_text;
		}

		@Override
		public boolean equals(Object i_other)
		{
			// Two Data with null text are equal, and hashCode is 0 for both, which keeps it
			// consistent with equals.
			return i_other instanceof Data && Objects.equals(text, ((Data) i_other).text);
		}

		@Override
		public int hashCode()
		{
			return Objects.hashCode(text);
		}

		@Override
		public String toString()
		{
			return text;
		}
	}
}
