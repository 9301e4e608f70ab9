package com.torneno.generation.actions;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.AuditConfig;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.bridge.CopilotSendRequest;
import com.appian.copilot.consumer.bridge.CopilotSendResult;
import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.appian.copilot.consumer.models.Conversation;
import com.appian.copilot.consumer.models.GenericConversation;
import com.appian.copilot.providers.CopilotIdPicker;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.generation.actions.executors.ActionExecutor;
import com.torneno.generation.copilot.GenerationCopilot;
import com.torneno.generation.data.AbstractLLMPromptPipelineData;
import com.torneno.generation.data.ErrorPipelineData;
import com.torneno.generation.data.LLMConversation;
import com.torneno.generation.data.LLMResponsePipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class makes a synchronous LLM call through GenerationCopilot. An impl of AbstractLLMPromptData is set as input, and an
 * impl of LLMResponsePipelineData holding the LLM response is set as output. This also handles exceptions thrown in the execution of
 * the action and propagates to the failure action step.
 */
public class LLMCopilotCallAction<T> extends AbstractLLMCallAction<AbstractLLMPromptPipelineData<T>, LLMResponsePipelineData<T>> {

    private static final String TRACE_SPAN_NAME = "Generation Copilot Calls LLM";
    private static final String GENERATION_ERROR_MESSAGE = "Failed when attempting to invoke LLM";

    private final CopilotRequestBridge copilotRequestBridge;
    private final SafeTracer safeTracer;
    private final CopilotIdPicker copilotIdPicker;

    public LLMCopilotCallAction(
            CopilotRequestBridge copilotRequestBridge,
            SafeTracer safeTracer,
            ActionExecutor<LLMResponsePipelineData<T>> actionExecutor) {
        // Without a picker the action always sends to the copilot's own single ID instead of
        // choosing among its supported IDs.
        this(copilotRequestBridge, safeTracer, actionExecutor, null);
    }

    public LLMCopilotCallAction(
            CopilotRequestBridge copilotRequestBridge,
            SafeTracer safeTracer,
            ActionExecutor<LLMResponsePipelineData<T>> actionExecutor,
            CopilotIdPicker copilotIdPicker) {
        super(actionExecutor);
        this.copilotRequestBridge = copilotRequestBridge;
        this.safeTracer = safeTracer;
        this.copilotIdPicker = copilotIdPicker;
    }

    @Override
    protected PipelineData<?, ?> handle(AbstractLLMPromptPipelineData<T> promptData) {
        // Create CopilotSendRequest Object
        GenerationCopilot generationCopilot = promptData.getCopilot();
        LLMConversation conversationContent = promptData.getContent();
        try {
            // Pick copilot for request
            String copilotId = copilotIdPicker == null 
                ? generationCopilot.copilotId() 
                : copilotIdPicker.pickSupportedCopilotId(generationCopilot.supportedCopilotIds());

            List<ChatMessage> chatMessages = Arrays.stream(conversationContent.messages())
                    .map(message -> new ChatMessage(
                            ChatParticipant.USER,
                            ChatParticipant.LLM,
                            message
                    ))
                    .collect(Collectors.toList());
            // Each prompt string becomes one message from the user to the LLM, in array order, and
            // the context map travels with the conversation unchanged.
            Conversation conversation = new GenericConversation(chatMessages, conversationContent.contextMap());

            CopilotSendRequest request = new CopilotSendRequest.Builder()
                    .conversation(conversation)
                    .copilot(copilotId)
                    .to(ChatParticipant.USER)
                    .audit(createAuditConfig(generationCopilot.copilotAuditorFeature()))
                    .build();

            // The span covers only the remote call and its response wrapping, so building the
            // request is not part of the traced time.
            try (CloseableSpan ignored = safeTracer.createCloseableSpan(TRACE_SPAN_NAME)) {
                return sendCopilotRequest(promptData, request);
            }
        } catch (Exception error) {
            // Every failure from picking the copilot ID through sending the request lands here,
            // records the copilot's error metric and becomes error data tagged as an LLM error
            // instead of propagating.
            ProductMetricsAggregatedDataCollector.recordData(generationCopilot.errorProductMetricKey());
            return ErrorPipelineData.toErrorData(promptData, error, GENERATION_ERROR_MESSAGE, PipelineException.LLM_ERROR);
        }
    }

    private AuditConfig createAuditConfig(AiAuditor.Feature feature) {
        if (feature == null) {
            // A null feature yields a null audit config, so requests for copilots without an
            // auditor feature carry no audit settings.
            return null;
        }
        // The audit input is passed through removeDataTags, so only the text inside the data tags
        // of the last message is recorded.
        return new AuditConfig(feature).builder().inputFormatter(this::removeDataTags).build();
    }

    /**
     * Extracts the text between the first <data> and the last </data> tag of the last message, without the tags themselves
     * @param conv Conversation
     * @return Text wrapped inside <data> & </data> tags, the whole last message when a tag is missing or the last closing tag
     * comes before the first opening tag, or null without messages
     */
    protected String removeDataTags(Conversation conv) {
        if (conv == null || conv.getMessages() == null || conv.getMessages().isEmpty()) {
            return null;
        }
        // Do not remove the data tags when there are no data tags, print whole text.
        String lastMessage = conv.getMessages().get(conv.getMessages().size() - 1).getText();
        // Uses the first opening tag and the last closing tag, so nested or repeated tag pairs are
        // all kept inside the result, e.g. "a<data>x</data>y<data>z</data>" gives
        // "x</data>y<data>z".
        int dataStartTagIndex = lastMessage.indexOf(AbstractPromptPipelineAction.DATA_START_TAG);
        int dataCloseTagLastIndex = lastMessage.lastIndexOf(AbstractPromptPipelineAction.DATA_CLOSE_TAG);
        // If either tag is absent, or the last closing tag comes before the first opening tag, the
        // whole last message is returned unchanged.
        if (dataStartTagIndex == -1 || dataCloseTagLastIndex < dataStartTagIndex) {
            return lastMessage;
        }
        // Should extract between the tags and not the tags themselves 
        // that'll be helpful for analysis
        return lastMessage.substring(dataStartTagIndex + AbstractPromptPipelineAction.DATA_START_TAG.length(), dataCloseTagLastIndex);
    }

    /**
     * The response keeps the prompt's business data, pipeline ID and task ID, so the next action
     * sees the same task identity.
     */
    protected LLMResponsePipelineData<T> sendCopilotRequest(AbstractLLMPromptPipelineData<T> promptData, CopilotSendRequest request) {
        CopilotSendResult result = copilotRequestBridge.sendCopilotCompletionRequest(request);
        return new LLMResponsePipelineData<>(
                result.getChatMessage().getText(),
                promptData.getBusinessData(),
                promptData.getPipelineId(),
                promptData.getTaskId()
        );
    }
}
