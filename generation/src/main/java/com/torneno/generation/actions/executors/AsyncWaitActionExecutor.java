package com.torneno.generation.actions.executors;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.services.GenerationPipelineController;

import java.util.concurrent.Future;

/**
 * Action executor that starts a task for next action in async mode and waits for its completion until returning the next action result.
 *
 * @param <T> the specific type of pipeline data
 */
public class AsyncWaitActionExecutor<T extends PipelineData<?, ?>> extends AsyncActionExecutor<T> {

  public AsyncWaitActionExecutor(GenerationPipelineController controller, PipelineAction<T, ?> nextAction) {
    super(controller, nextAction);
  }

  @Override
  protected Future<? extends PipelineData<?, ?>> executeActionTask(PipelineInvocation task) {
    // Unlike the parent class, this returns the controller's future, so the caller waits for the
    // real result of the next action.
    return controller.executeTaskAndWait(task);
  }
}
