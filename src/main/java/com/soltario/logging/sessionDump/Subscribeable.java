package com.soltario.logging.sessionDump;

import com.soltario.logging.sessionDump.events.DumpEvent;

/**
 * An interface that should be implemented by all subscribaeables.
 * @see DumpEvent
 * 
 */
public interface Subscribeable {

  /**
   * Reports an event that have occurred.
   * @param event
   */
  public void report(DumpEvent event);
}
