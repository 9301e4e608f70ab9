package com.torneno.generation.actions.executors;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.services.GenerationPipelineController;

/**
 * Base implementation of the {@link ActionExecutor}.
 *
 * @param <T> the specific type of pipeline data
 */
public abstract class AbstractActionExecutor<T extends PipelineData<?, ?>> implements ActionExecutor<T> {

  /**
   * Subclasses use the controller to run the next action as a task or to ask whether the task may
   * continue.
   */
  protected final GenerationPipelineController controller;
  /**
   * This is the action executed with the output of the previous action.
   */
  protected final PipelineAction<T, ?> nextAction;

  protected AbstractActionExecutor(
    GenerationPipelineController controller,
    PipelineAction<T, ?> nextAction) {
    this.controller = controller;
    this.nextAction = nextAction;
  }
}
