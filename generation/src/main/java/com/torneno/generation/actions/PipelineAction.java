package com.torneno.generation.actions;

import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.errors.PipelineErrorCode;

/**
 * Specific action executed by a generation pipeline. There may be many different actions, but this interface captures the minimum set of
 * the methods available for them such as naming, execution and forwarding the results.
 *
 * @param <I> the type of the input pipeline data for this action
 * @param <O> the type of output of this action in case of success execution
 */
public interface PipelineAction<I extends PipelineData<?, ?>, O extends PipelineData<?, ?>> {

  /**
   * Returns short non-unique name of this generation action suitable for logging.
   */
  String getActionName();

  /**
   * Executes this generation action to produce generation result and invoke the next action depending on generation flow.
   */
  ResultPipelineData<?, ?> execute(I actionData);

  /**
   * Returns executor of the next action to be invoked after this action.
   */
  ActionExecutor<O> getNextActionExecutor();

  /**
   * Returns error code applicable for all failures of this generation action.
   */
  PipelineErrorCode getActionErrorCode();
}
