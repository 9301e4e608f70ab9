package com.torneno.generation.actions;

import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.data.LLMResponsePipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineErrorCode;
import com.torneno.generation.errors.PipelineException;

/**
 * For actions that validate LLM responses.
 *
 * @param <I> the type of the input LLM response pipeline data for this action
 * @param <O> the type of output of this action in case of success execution
 */
public abstract class AbstractValidationPipelineAction<I extends LLMResponsePipelineData<?>, O extends PipelineData<?, ?>> extends AbstractPipelineAction<I, O> {

  /**
   * Default name used when a subclass does not supply its own; it is not unique across validation
   * actions.
   */
  private static final String ACTION_NAME = "Validation";

  protected AbstractValidationPipelineAction(ActionExecutor<O> actionExecutor) {
    this(ACTION_NAME, actionExecutor);
  }

  protected AbstractValidationPipelineAction(String actionName, ActionExecutor<O> actionExecutor) {
    super(actionName, actionExecutor);
  }

  /**
   * Any failure in this action or in the next action it started is reported under the validation
   * error code.
   */
  @Override
  public PipelineErrorCode getActionErrorCode() {
    return PipelineException.VALIDATION_ERROR;
  }
}
