/*
 * Lifecycle states of a pipeline run; only REQUESTED and IN_PROGRESS are non-terminal, so UNKNOWN
 * counts as finished.
 */
package com.torneno.generation.pipeline;

public enum PipelineStatus {
  REQUESTED(false),
  IN_PROGRESS(false),
  CANCELED(true),
  FAILED(true),
  COMPLETED(true),
  UNKNOWN(true),
  ;

  private final boolean isTerminal;

  PipelineStatus(boolean isTerminal) {
    this.isTerminal = isTerminal;
  }

  public boolean isTerminal() {
    return isTerminal;
  }
}
