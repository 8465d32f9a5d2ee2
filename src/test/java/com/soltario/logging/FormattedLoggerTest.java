/*
 * Checks that FormattedLogger writes the source label and the id in double angle brackets before
 * each message, and sends the result through the log4j logger that it names. It also checks that
 * the logger's level checks follow that named logger's own level.
 */
package com.soltario.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class FormattedLoggerTest
{
    /**
     * Builds a logger with the fixed label "Shop" and the given log4j logger name, so each test
     * can choose which logger and appender it checks.
     */
    private static FormattedLogger labels(String i_loggerName)
    {
        return new FormattedLogger()
        {
            public String getSourceLabel()
            {
                return "Shop";
            }

            public String getLoggerName()
            {
                return i_loggerName;
            }
        };
    }

    @Test
    public void writesTheLabelAndIdBeforeTheMessage()
    {
        StringWriter out = new StringWriter();
        LogManager.getLogger("shop.labels").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        FormattedLogger logger = labels("shop.labels");

        logger.debug("one", "cart@1f2e");
        logger.info("two", "cart");
        logger.error("three\nlines", "");
        logger.fatal("four", null);
        logger.debugOrErrorIfInvalid("valid", "pay", true);
        logger.debugOrErrorIfInvalid("invalid", "pay", false);

        // The expected lines show several rules. The id "cart@1f2e" is written as "cart", so the
        // part from '@' is dropped. An empty id and a null id are both written as "**EMPTY**". A
        // newline in the message becomes "\t<nl> ". debugOrErrorIfInvalid writes at DEBUG when its
        // flag is true and at ERROR when it is false.
        assertEquals("DEBUG Shop <<cart>> one\n"
                + "INFO Shop <<cart>> two\n"
                + "ERROR Shop <<**EMPTY**>> three\t<nl> lines\n"
                + "FATAL Shop <<**EMPTY**>> four\n"
                + "DEBUG Shop <<pay>> valid\n"
                + "ERROR Shop <<pay>> invalid\n", out.toString());
    }

    @Test
    public void eachLoggerAnswersForItsOwnLevel()
    {
        // The levels are set directly on the named log4j loggers, which the FormattedLogger level
        // checks are expected to read.
        LogManager.getLogger("shop.quiet").setLevel(Level.WARN);
        LogManager.getLogger("shop.verbose").setLevel(Level.DEBUG);

        assertFalse(labels("shop.quiet").isInfoEnabled());
        assertTrue(labels("shop.verbose").isDebugEnabled());
    }
}
