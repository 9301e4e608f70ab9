package com.torneno.generation.actions;

import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineErrorCode;
import com.torneno.generation.errors.PipelineException;

/**
 * For actions that generate LLM prompts.
 *
 * @param <I> the type of the input pipeline data for this action
 * @param <O> the type of output of this action in case of success execution
 */
public abstract class AbstractPromptPipelineAction<I extends PipelineData<?, ?>, O extends PipelineData<?, ?>> extends AbstractPipelineAction<I, O> {

  public static final String PROMPT_INPUT_EXAMPLE_TEMPLATE_PARAM = "promptInputExample";
  public static final String PROMPT_OUTPUT_EXAMPLE_TEMPLATE_PARAM = "promptOutputExample";

  /**
   * These tags mark where JSON data starts and ends inside a prompt.
   */
  public static final String DATA_START_TAG = "<data>";
  public static final String DATA_CLOSE_TAG = "</data>";

  private static final String ACTION_NAME = "LLM Prompt Generation";

  protected AbstractPromptPipelineAction(ActionExecutor<O> actionExecutor) {
    this(ACTION_NAME, actionExecutor);
  }

  protected AbstractPromptPipelineAction(String actionName, ActionExecutor<O> actionExecutor) {
    super(actionName, actionExecutor);
  }

  /**
   * For example, {"a":1} becomes <data>{"a":1}</data>; no escaping is applied to the input.
   */
  public static String wrapWithDataTags(String json) {
    return DATA_START_TAG + json + DATA_CLOSE_TAG;
  }

  /**
   * By default there is no example input template; subclasses override this to supply one.
   */
  public String getExampleInputTemplateName() {
    return "";
  }

  /**
   * By default there is no example output template; subclasses override this to supply one.
   */
  public String getExampleOutputTemplateName() {
    return "";
  }

  @Override
  public PipelineErrorCode getActionErrorCode() {
    return PipelineException.PROMPT_GENERATION_ERROR;
  }
}
