package com.torneno.generation.actions;

import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.data.AbstractLLMPromptPipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineErrorCode;
import com.torneno.generation.errors.PipelineException;

/**
 * For actions that make calls to LLMs.
 *
 * @param <I> the type of the input pipeline for this action
 * @param <O> the type of output of this action in case of success execution
 */
public abstract class AbstractLLMCallAction<I extends AbstractLLMPromptPipelineData<?>, O extends PipelineData<?, ?>>
    extends AbstractPipelineAction<I, O> {

  /**
   * Default name used when a subclass does not supply its own; it is shared by every LLM call
   * action and is not unique.
   */
  private static final String ACTION_NAME = "LLM invocation";

  protected AbstractLLMCallAction(ActionExecutor<O> actionExecutor) {
    this(ACTION_NAME, actionExecutor);
  }

  protected AbstractLLMCallAction(String actionName, ActionExecutor<O> actionExecutor) {
    super(actionName, actionExecutor);
  }

  /**
   * Any failure in this action or in the next action it started is reported under the LLM error
   * code.
   */
  @Override
  public PipelineErrorCode getActionErrorCode() {
    return PipelineException.LLM_ERROR;
  }
}
