package com.torneno.generation.actions;

import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineErrorCode;
import com.torneno.generation.errors.PipelineException;

/**
 * For actions that save pipeline data.
 *
 * @param <I> the type of the input pipeline data for this action
 * @param <O> the type of output of this action in case of success execution
 */
public abstract class AbstractSavePipelineAction<I extends PipelineData<?, ?>, O extends PipelineData<?, ?>> extends AbstractPipelineAction<I, O> {

  /**
   * Default name used when a subclass does not supply its own; it is not unique across save
   * actions.
   */
  private static final String ACTION_NAME = "Save";

  protected AbstractSavePipelineAction(ActionExecutor<O> actionExecutor) {
    this(ACTION_NAME, actionExecutor);
  }

  protected AbstractSavePipelineAction(String actionName, ActionExecutor<O> actionExecutor) {
    super(actionName, actionExecutor);
  }

  /**
   * Any failure in this action or in the next action it started is reported under the save error
   * code.
   */
  @Override
  public PipelineErrorCode getActionErrorCode() {
    return PipelineException.SAVE_ERROR;
  }
}
