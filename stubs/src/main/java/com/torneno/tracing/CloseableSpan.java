// Stand-in for the host's tracing span: logs its name and elapsed time when closed, with no
// tracing server.
package com.torneno.tracing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named span that measures the time from its creation to its close.
 */
public class CloseableSpan implements AutoCloseable {

  private static final Logger LOG = LoggerFactory.getLogger(CloseableSpan.class);

  private final String name;
  private final long startNanos = System.nanoTime();

  CloseableSpan(String name) {
    this.name = name;
  }

  @Override
  public void close() {
    LOG.info("Span '{}' took {} ms", name, (System.nanoTime() - startNanos) / 1_000_000);
  }
}
