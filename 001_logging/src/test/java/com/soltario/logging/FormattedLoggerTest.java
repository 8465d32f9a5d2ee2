package com.soltario.logging;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class FormattedLoggerTest
{
    @Test
    public void writesTheLabelAndIdBeforeTheMessage()
    {
        StringWriter out = new StringWriter();
        LogManager.getLogger("shop.labels").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        FormattedLogger logger = new FormattedLogger()
        {
            public String getSourceLabel()
            {
                return "Shop";
            }

            public String getLoggerName()
            {
                return "shop.labels";
            }
        };

        logger.debug("one", "cart@1f2e");
        logger.info("two", "cart");
        logger.error("three\nlines", "");
        logger.fatal("four", null);
        logger.debugOrErrorIfInvalid("valid", "pay", true);
        logger.debugOrErrorIfInvalid("invalid", "pay", false);

        assertEquals("DEBUG Shop <<cart>> one\n"
                + "INFO Shop <<cart>> two\n"
                + "ERROR Shop <<**EMPTY**>> three\t<nl> lines\n"
                + "FATAL Shop <<**EMPTY**>> four\n"
                + "DEBUG Shop <<pay>> valid\n"
                + "ERROR Shop <<pay>> invalid\n", out.toString());
    }
}
