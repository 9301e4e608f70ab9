package com.torneno.generation.actions.executors;

import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Action executor that doesn't execute a next action and just finalises the given pipeline data.
 *
 * @param <T> the specific type of pipeline data
 */
public final class NoActionFinalExecutor<T extends PipelineData<?, ?>> implements ActionExecutor<T> {

  @Override
  public Future<? extends PipelineData<?, ?>> execute(T actionIO) {
    // This completes the pipeline with the current data; no further action is ever invoked.
    PipelineData<?, ?> responseData = ResultPipelineData.finalizePipelineData(actionIO);
    return CompletableFuture.completedFuture(responseData);
  }
}
