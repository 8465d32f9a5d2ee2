/*
 * One entry LoggingManager keeps per session: source, text and HH:mm time.
 */
package com.soltario.logging;

import java.io.Serializable;

public class LoggingLine implements Serializable {
    private static final long serialVersionUID = 1L;

    public String source;
    public String text;
    public String time;
}
