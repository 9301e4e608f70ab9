/*
 * Builds the smallest concrete subclasses of the four abstract action kinds. Each factory wraps a
 * handler function as handle and passes the given executor on as the step to the next action; the
 * tests pass null to end the chain. The generic bounds limit the input: an LLM call takes only
 * prompt data, and a validation takes only LLM response data. PromptData fixes the ids that the
 * tests assert on.
 */
package com.torneno.generation.actions;

import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.copilot.GenerationCopilot;
import com.torneno.generation.data.AbstractLLMPromptPipelineData;
import com.torneno.generation.data.LLMConversation;
import com.torneno.generation.data.LLMResponsePipelineData;
import com.torneno.generation.data.PipelineData;

import java.util.Map;
import java.util.function.Function;

/**
 * The smallest caller-side subclasses of the abstract actions and prompt data.
 */
public final class TestActions {

  private TestActions() {}

  public static <I extends PipelineData<?, ?>, O extends PipelineData<?, ?>> AbstractPipelineAction<I, O> prompt(
      Function<I, PipelineData<?, ?>> handler, ActionExecutor<O> next) {
    return new AbstractPromptPipelineAction<I, O>(next) {
      @Override
      protected PipelineData<?, ?> handle(I data) {
        return handler.apply(data);
      }
    };
  }

  /**
   * The input must be prompt data, matching what an LLM call action accepts.
   */
  public static <I extends AbstractLLMPromptPipelineData<?>, O extends PipelineData<?, ?>> AbstractPipelineAction<I, O> llmCall(
      Function<I, PipelineData<?, ?>> handler, ActionExecutor<O> next) {
    return new AbstractLLMCallAction<I, O>(next) {
      @Override
      protected PipelineData<?, ?> handle(I data) {
        return handler.apply(data);
      }
    };
  }

  /**
   * The input must be an LLM response, matching what a validation action accepts.
   */
  public static <I extends LLMResponsePipelineData<?>, O extends PipelineData<?, ?>> AbstractPipelineAction<I, O> validation(
      Function<I, PipelineData<?, ?>> handler, ActionExecutor<O> next) {
    return new AbstractValidationPipelineAction<I, O>(next) {
      @Override
      protected PipelineData<?, ?> handle(I data) {
        return handler.apply(data);
      }
    };
  }

  public static <I extends PipelineData<?, ?>, O extends PipelineData<?, ?>> AbstractPipelineAction<I, O> save(
      Function<I, PipelineData<?, ?>> handler, ActionExecutor<O> next) {
    return new AbstractSavePipelineAction<I, O>(next) {
      @Override
      protected PipelineData<?, ?> handle(I data) {
        return handler.apply(data);
      }
    };
  }

  /**
   * Prompt data with the business data "business", pipeline id "pipeline" and task id "task".
   */
  public static final class PromptData extends AbstractLLMPromptPipelineData<String> {
    /**
     * The messages become the conversation in the order given, with an empty map. The copilot must
     * not be null, because its auditor feature is read here.
     */
    public PromptData(GenerationCopilot copilot, String... messages) {
      super(new LLMConversation(messages, Map.of()), "business", "pipeline", "task", copilot, copilot.copilotAuditorFeature());
    }
  }
}
