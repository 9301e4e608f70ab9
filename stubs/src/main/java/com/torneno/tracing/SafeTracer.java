// Stand-in for the host's tracer: creates spans that log themselves, with no tracing server.
package com.torneno.tracing;

/**
 * Creates named spans.
 */
public class SafeTracer {

  public CloseableSpan createCloseableSpan(String name) {
    return new CloseableSpan(name);
  }
}
