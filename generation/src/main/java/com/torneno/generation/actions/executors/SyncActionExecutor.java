package com.torneno.generation.actions.executors;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.services.GenerationPipelineController;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Action executor that invokes next action using a plain sync execution strategy.
 *
 * @param <T> the specific type of pipeline data
 */
public class SyncActionExecutor<T extends PipelineData<?, ?>> extends AbstractActionExecutor<T> {

  public SyncActionExecutor(GenerationPipelineController controller, PipelineAction<T, ?> nextAction) {
    super(controller, nextAction);
  }

  @Override
  public Future<? extends PipelineData<?, ?>> execute(T actionIO) {
    // The next action runs on the calling thread, and its result, including error data, is wrapped
    // as already completed.
    return CompletableFuture.completedFuture(nextAction.execute(actionIO));
  }
}
