// Stand-in for the LLM copilot service: no model is called. It answers with the text of the
// request's last message, and logs the audit entry that the request's audit settings describe.
package com.appian.copilot.consumer.bridge;

import com.appian.copilot.consumer.models.ChatMessage;
import com.appian.copilot.consumer.models.ChatParticipant;
import com.appian.copilot.consumer.models.Conversation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends completion requests to a copilot.
 */
public class CopilotRequestBridge {

  private static final Logger LOG = LoggerFactory.getLogger(CopilotRequestBridge.class);

  public CopilotSendResult sendCopilotCompletionRequest(CopilotSendRequest request) {
    Conversation conversation = request.getConversation();
    AuditConfig audit = request.getAudit();
    if (audit != null) {
      String input = audit.getInputFormatter() == null ? null : audit.getInputFormatter().apply(conversation);
      LOG.info("Audit of feature '{}': input '{}'", audit.getFeature().name(), input);
    }
    List<ChatMessage> messages = conversation.getMessages();
    String answer = messages.get(messages.size() - 1).getText();
    LOG.info("Copilot '{}' answers {}", request.getCopilot(), request.getTo());
    return new CopilotSendResult(new ChatMessage(ChatParticipant.LLM, request.getTo(), answer));
  }
}
