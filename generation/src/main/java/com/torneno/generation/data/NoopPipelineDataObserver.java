/*
 * Observer for pipeline data that ignores every item; use the shared INSTANCE, since the
 * constructor is private.
 */
package com.torneno.generation.data;

import java.util.function.Consumer;

public final class NoopPipelineDataObserver implements Consumer<PipelineData<?, ?>> {
  public static final NoopPipelineDataObserver INSTANCE = new NoopPipelineDataObserver();

  private NoopPipelineDataObserver() {}

  @Override
  public void accept(PipelineData<?, ?> pipelineData) {
    // No-op
  }
}
