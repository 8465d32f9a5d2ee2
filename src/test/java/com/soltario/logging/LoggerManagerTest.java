/*
 * Checks that LoggerManager returns the same logger for the same name and file, and a different
 * logger when the folder points to another file. It also checks where log files are placed, with
 * and without catalina.base set.
 */
package com.soltario.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.log4j.Logger;
import org.junit.Test;

public class LoggerManagerTest
{
    @Test
    public void givesEachFileItsOwnLoggers()
    {
        LoggerManager manager = LoggerManager.getInstance();
        Logger logger = manager.getLogger("Debug", "Cart", "/shop", "s1", null);
        // The hierarchy for this file path is reused, and log4j returns the logger it already
        // holds under that name.
        assertSame(logger, manager.getLogger("Debug", "Cart", "/shop", "s1", null));
        assertNotSame(logger, manager.getLogger("Debug", "Cart", "/shop", "s2", null));
        assertNotSame(logger, manager.getLogger("Debug", "Cart", "/shop", null, null));

        // An empty service and an empty folder are both skipped, so the file is logs/Admin.log,
        // and the sub name "sub" is added to the end of the logger name.
        assertEquals("Soltario.Admin.Cart.sub", manager.getLogger("Admin", "Cart", "", "", "sub").getName());
        assertTrue(new File("logs/Admin.log").exists());
    }

    @Test
    public void writesUnderCatalinaBaseWhenItIsSet()
    {
        // With catalina.base set to "tomcat", the root becomes tomcat/soltario. The property is
        // cleared in finally so that other tests still write under the working directory.
        System.setProperty("catalina.base", "tomcat");
        try
        {
            LoggerManager.getInstance().getLogger("Debug", "Cart", "/shop", "s3", null);
            assertTrue(new File("tomcat/soltario/logs/shop/s3/Debug.log").exists());
        } finally
        {
            System.clearProperty("catalina.base");
        }
    }
}
