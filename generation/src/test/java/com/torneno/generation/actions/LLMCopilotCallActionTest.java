/*
 * Tests the LLM call action against a bridge that records each send request before delegating to
 * the normal send. It checks that the result keeps the prompt's business data, pipeline id and
 * task id. It also checks that the copilot id comes from the copilot or from a picker given its
 * supported ids, and that the audit input is the text inside the data tags of the last message. A
 * failure in any step becomes GP_002 error data, and no request is sent.
 */
package com.torneno.generation.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.bridge.CopilotSendRequest;
import com.appian.copilot.consumer.bridge.CopilotSendResult;
import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.appian.copilot.consumer.models.GenericConversation;
import com.torneno.generation.copilot.GenerationCopilot;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.tracing.SafeTracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LLMCopilotCallActionTest {

  /**
   * Every request sent through the bridge lands here; an empty list proves nothing was sent.
   */
  private final List<CopilotSendRequest> requests = new ArrayList<>();
  private final CopilotRequestBridge bridge = new CopilotRequestBridge() {
    @Override
    public CopilotSendResult sendCopilotCompletionRequest(CopilotSendRequest request) {
      requests.add(request);
      return super.sendCopilotCompletionRequest(request);
    }
  };
  /**
   * The copilot's own id is "own", and it supports both "own" and "other", so a picker has a real
   * choice.
   */
  private final GenerationCopilot copilot =
      new GenerationCopilot("own", "copilot-errors", new AiAuditor.Feature("feature"), Set.of("own", "other"));
  /**
   * Two messages, so the sent conversation holds two entries; only the last one carries the data
   * tags.
   */
  private final TestActions.PromptData prompt = new TestActions.PromptData(copilot, "instructions", "answer <data>x</data>");

  @Test
  void sendsThePromptToTheCopilotAndReturnsItsAnswerForTheSameTask() {
    ResultPipelineData<?, ?> result = new LLMCopilotCallAction<String>(bridge, new SafeTracer(), null).execute(prompt);

    assertEquals(PipelineStatus.COMPLETED, result.getPipelineStatus());
    assertEquals("answer <data>x</data>", result.getContent());
    assertEquals("business", result.getBusinessData());
    assertEquals("pipeline", result.getPipelineId());
    assertEquals("task", result.getTaskId());
    // Without a picker, the request goes to the copilot's own id.
    assertEquals("own", requests.get(0).getCopilot());
    assertEquals(2, requests.get(0).getConversation().getMessages().size());
  }

  @Test
  void aPickerChoosesTheCopilotIdAmongTheSupportedOnes() {
    // The picker is given the supported ids and picks "other", which replaces the default "own".
    new LLMCopilotCallAction<String>(bridge, new SafeTracer(), null, ids -> ids.contains("other") ? "other" : "own").execute(prompt);

    assertEquals("other", requests.get(0).getCopilot());
  }

  @Test
  void theAuditedInputIsTheLastMessageInsideTheDataTags() {
    LLMCopilotCallAction<String> action = new LLMCopilotCallAction<>(bridge, new SafeTracer(), null);
    action.execute(prompt);

    CopilotSendRequest request = requests.get(0);
    assertEquals(copilot.copilotAuditorFeature(), request.getAudit().getFeature());
    assertEquals("x", request.getAudit().getInputFormatter().apply(request.getConversation()));
    // The cut runs from the first start tag to the last close tag:
    // "a<data>x</data>y<data>z</data>" gives "x</data>y<data>z". Text without tags comes back
    // whole, and an empty conversation gives null.
    assertEquals("x</data>y<data>z", action.removeDataTags(conversation("a<data>x</data>y<data>z</data>")));
    assertEquals("no tags", action.removeDataTags(conversation("no tags")));
    assertNull(action.removeDataTags(new GenericConversation(List.of(), Map.of())));
  }

  private static GenericConversation conversation(String text) {
    return new GenericConversation(List.of(new ChatMessage(ChatParticipant.USER, ChatParticipant.LLM, text)), Map.of());
  }

  @Test
  void anyFailureBecomesErrorDataWithTheLLMErrorCode() {
    // The picker throws before any request is built, so the failure is reported as error data and
    // the bridge is never called.
    ResultPipelineData<?, ?> result = new LLMCopilotCallAction<String>(bridge, new SafeTracer(), null, ids -> {
      throw new IllegalStateException("no copilot available");
    }).execute(prompt);

    assertEquals(PipelineStatus.FAILED, result.getPipelineStatus());
    PipelineException error = (PipelineException) result.getContent();
    assertEquals("GP_002", error.getErrorCode().getErrorCodeName());
    assertTrue(requests.isEmpty());
    assertEquals("task", result.getTaskId());
  }
}
