/*
 * Sets up a Spring context with a cache factory bean and a security escalator bean beside the
 * generation services configuration, then registers one copilot and a three-action pipeline. It
 * submits each command-line argument as a separate task and prints one line per argument, in
 * argument order. Each text becomes StringPipelineData, and the prompt action wraps it in a
 * one-message conversation. The async-wait executor runs the LLM call on the pool and waits for
 * it. The conditional executor runs validation only while the task may still proceed. Every
 * argument gets its own future, which the observer's consumer completes, so the requests run
 * before any result is awaited.
 */
package com.torneno.generation.example;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.torneno.core.cache.PortableAppianCacheFactory;
import com.torneno.generation.actions.AbstractPromptPipelineAction;
import com.torneno.generation.actions.AbstractValidationPipelineAction;
import com.torneno.generation.actions.LLMCopilotCallAction;
import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.actions.executors.AsyncWaitActionExecutor;
import com.torneno.generation.actions.executors.ConditionalActionExecutor;
import com.torneno.generation.actions.executors.NoActionFinalExecutor;
import com.torneno.generation.copilot.GenerationCopilot;
import com.torneno.generation.copilot.GenerationCopilotRegistry;
import com.torneno.generation.data.AbstractLLMPromptPipelineData;
import com.torneno.generation.data.LLMConversation;
import com.torneno.generation.data.LLMResponsePipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.data.StringPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.generation.pipeline.GenerationPipelineBuilder;
import com.torneno.generation.pipeline.PipelineInvocation;
import com.torneno.generation.pipeline.PipelinePurpose;
import com.torneno.generation.pipeline.SerializablePipelineInvocation;
import com.torneno.generation.services.AbstractGenerationPipelineObserver;
import com.torneno.generation.services.GenerationPipelineController;
import com.torneno.generation.services.GenerationPipelineRegistry;
import com.torneno.generation.services.GenerationPipelineServicesSpringConfig;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.tracing.SafeTracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The project's start, doing the host's part: it wires the services beside the host's two beans
 * (stand-ins from stubs/), registers one copilot and one pipeline, runs each command-line argument
 * as one generation request and prints one line per argument.
 */
public final class GenerationExample {

    /**
     * Used both to register the copilot and to look it up for the prompt action, so the two must
     * stay the same value.
     */
    private static final String COPILOT_ID = "text-copilot";
    /**
     * Used both to register the pipeline and to fetch it back from the registry.
     */
    private static final String PIPELINE_ID = "text-generation";

    private GenerationExample() {
    }

    public static void main(String[] args) throws Exception {
        // Try-with-resources keeps the context open until every future has been awaited and
        // printed, then closes it.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Both beans are registered before refresh(), so they already exist when the
            // configuration's beans are created.
            context.registerBean(PortableAppianCacheFactory.class, PortableAppianCacheFactory::new);
            // The escalator gets the name of the operating-system user running the JVM, read from
            // the user.name system property.
            context.registerBean(SecurityEscalator.class, () -> new SecurityEscalator(System.getProperty("user.name")));
            context.register(GenerationPipelineServicesSpringConfig.class);
            context.refresh();

            GenerationCopilotRegistry copilotRegistry = context.getBean(GenerationCopilotRegistry.class);
            GenerationPipelineRegistry pipelineRegistry = context.getBean(GenerationPipelineRegistry.class);
            GenerationPipelineController controller = context.getBean(GenerationPipelineController.class);

            copilotRegistry.registerCopilot(new GenerationCopilot(COPILOT_ID, "text-copilot-errors", new AiAuditor.Feature("text generation")));

            // prompt -(async wait)-> LLM call -(conditional)-> validation, built from the last action back
            AnswerValidationAction validation = new AnswerValidationAction(new NoActionFinalExecutor<>());
            // The conditional executor starts validation only while the task's cached state lets
            // it proceed; otherwise the LLM call's output is finalized as the result.
            LLMCopilotCallAction<Void> llmCall = new LLMCopilotCallAction<>(
                    new CopilotRequestBridge(), new SafeTracer(), new ConditionalActionExecutor<>(controller, validation));
            // AsyncWaitActionExecutor runs the LLM call on the pool but blocks the prompt action
            // until that call's result is back, so the pipeline returns the final answer and not
            // an in-progress marker.
            TextPromptAction prompt = new TextPromptAction(
                    copilotRegistry.getGenerationCopilotById(COPILOT_ID), new AsyncWaitActionExecutor<>(controller, llmCall));
            pipelineRegistry.registerPipeline(GenerationPipelineBuilder.<StringPipelineData>newBuilder()
                    .pipelineId(PIPELINE_ID)
                    .pipelineName("Text generation")
                    .purpose(PipelinePurpose.CONTENT_GENERATION)
                    .targetClass(String.class)
                    .requestAction(prompt)
                    .build());

            @SuppressWarnings("unchecked")
            GenerationPipeline<StringPipelineData> pipeline =
                    (GenerationPipeline<StringPipelineData>) pipelineRegistry.getPipelineById(PIPELINE_ID);
            TextGenerationObserver observer = new TextGenerationObserver(controller, pipeline);
            // The futures are added in argument order, so results.get(i) belongs to args[i]; with
            // no arguments nothing is submitted or printed.
            List<CompletableFuture<PipelineData<?, ?>>> results = new ArrayList<>();
            for (String text : args) {
                CompletableFuture<PipelineData<?, ?>> result = new CompletableFuture<>();
                // result::complete is the consumer the observer calls with the pipeline's result,
                // possibly on a pool thread.
                observer.execute(text, result::complete);
                results.add(result);
            }
            for (int i = 0; i < args.length; i++) {
                // get() blocks until that argument's consumer has fired; all tasks were submitted
                // first, so the requests can overlap while main waits.
                System.out.println(describe(args[i], (ResultPipelineData<?, ?>) results.get(i).get()));
            }
        }
    }

    /**
     * Prints the error code name and message when the content is a PipelineException; otherwise it
     * uses String.valueOf, so null content prints as "null". For example, argument hi with a
     * completed answer A gives "hi": followed by the status and A.
     */
    private static String describe(String text, ResultPipelineData<?, ?> result) {
        String outcome = result.getContent() instanceof PipelineException error
                ? error.getErrorCode().getErrorCodeName() + " " + error.getMessage()
                : String.valueOf(result.getContent());
        return "\"" + text + "\": " + result.getPipelineStatus() + " " + outcome;
    }

    /**
     * Prompt data whose conversation is sent to the copilot it carries.
     */
    static final class TextPromptData extends AbstractLLMPromptPipelineData<Void> {
        /**
         * Business data is null because the type parameter is Void. The audit feature comes from
         * the copilot, so copilot must not be null.
         */
        TextPromptData(LLMConversation conversation, Serializable pipelineId, Serializable taskId, GenerationCopilot copilot) {
            super(conversation, null, pipelineId, taskId, copilot, copilot.copilotAuditorFeature());
        }
    }

    /**
     * Turns the input text into a one-message prompt that holds the text inside the data tags.
     */
    static final class TextPromptAction extends AbstractPromptPipelineAction<StringPipelineData, AbstractLLMPromptPipelineData<Void>> {
        /**
         * Kept so that every prompt built by handle carries this copilot to the LLM call action.
         */
        private final GenerationCopilot copilot;

        TextPromptAction(GenerationCopilot copilot, ActionExecutor<AbstractLLMPromptPipelineData<Void>> actionExecutor) {
            super(actionExecutor);
            this.copilot = copilot;
        }

        @Override
        protected PipelineData<?, ?> handle(StringPipelineData input) {
            // The conversation has a single message, the input text inside the data tags, and an
            // empty map; the LLM call audits the text inside those tags of the last message.
            LLMConversation conversation = new LLMConversation(new String[] {wrapWithDataTags(input.getContent())}, Map.of());
            // Copying the pipeline and task ids from the input keeps the prompt, and everything
            // after it, attached to the same task.
            return new TextPromptData(conversation, input.getPipelineId(), input.getTaskId(), copilot);
        }
    }

    /**
     * Fails when the answer holds no text inside the data tags, and otherwise passes it on.
     */
    static final class AnswerValidationAction
            extends AbstractValidationPipelineAction<LLMResponsePipelineData<Void>, LLMResponsePipelineData<Void>> {

        AnswerValidationAction(ActionExecutor<LLMResponsePipelineData<Void>> actionExecutor) {
            super(actionExecutor);
        }

        @Override
        protected PipelineData<?, ?> handle(LLMResponsePipelineData<Void> answer) {
            // substringBetween returns null when either tag is missing and an empty string when
            // the tags are adjacent; isEmpty rejects both cases.
            String text = StringUtils.substringBetween(answer.getContent(),
                    AbstractPromptPipelineAction.DATA_START_TAG, AbstractPromptPipelineAction.DATA_CLOSE_TAG);
            if (StringUtils.isEmpty(text)) {
                // Throwing from handle lets the validation base class turn the failure into FAILED
                // error data with its own code, GP_003 as ActionChainTest shows.
                throw new IllegalArgumentException("The answer holds no text inside the data tags: " + answer.getContent());
            }
            // The answer is passed on unchanged, tags included, so the printed content is the raw
            // model response.
            return answer;
        }
    }

    /**
     * Creates a task per text that runs the pipeline and hands its result to the given consumer.
     */
    static final class TextGenerationObserver extends AbstractGenerationPipelineObserver<String> {
        private final GenerationPipeline<StringPipelineData> pipeline;

        TextGenerationObserver(GenerationPipelineController controller, GenerationPipeline<StringPipelineData> pipeline) {
            super(controller);
            this.pipeline = pipeline;
        }

        @Override
        protected PipelineInvocation validateAndCreateTask(String text, Consumer<PipelineData<?, ?>> observer) {
            // A fresh random id per request keeps two requests with the same text apart in the
            // task cache.
            String taskId = UUID.randomUUID().toString();
            StringPipelineData input = new StringPipelineData(text, pipeline.getPipelineId(), taskId);
            // The invocation records the request action's name and the start time. Its callable
            // runs the whole chain for this input, and the observer receives the result once the
            // chain has finished.
            return new SerializablePipelineInvocation(null, pipeline.getPipelineId(), pipeline.getRequestAction().getActionName(),
                    taskId, System.currentTimeMillis(), () -> pipeline.execute(input), observer);
        }
    }
}
