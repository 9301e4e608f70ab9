package com.torneno.generation.actions.executors;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.services.GenerationPipelineController;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Action executor that asks the controller whether the task can proceed before executing next action using a plain sync execution strategy.
 *
 * @param <T> the specific type of pipeline data
 */
public class ConditionalActionExecutor<T extends PipelineData<?, ?>> extends AbstractActionExecutor<T> {

  public ConditionalActionExecutor(GenerationPipelineController controller, PipelineAction<T, ?> nextAction) {
    super(controller, nextAction);
  }

  @Override
  public Future<? extends PipelineData<?, ?>> execute(T actionIO) {
    Serializable taskId = actionIO.getTaskId();
    // When the controller refuses, the data is finalized instead and the next action is skipped.
    if (controller.canProceed(taskId)) {
      // The next action runs on the calling thread, so the returned future is already complete.
      return CompletableFuture.completedFuture(nextAction.execute(actionIO));
    } else {
      return CompletableFuture.completedFuture(ResultPipelineData.finalizePipelineData(actionIO));
    }
  }
}
