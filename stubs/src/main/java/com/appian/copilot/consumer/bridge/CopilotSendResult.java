// Stand-in for the copilot service's completion result.
package com.appian.copilot.consumer.bridge;

import com.appian.copilot.consumer.models.ChatMessage;

/**
 * The answer message of a completion request.
 */
public class CopilotSendResult {

  private final ChatMessage chatMessage;

  public CopilotSendResult(ChatMessage chatMessage) {
    this.chatMessage = chatMessage;
  }

  public ChatMessage getChatMessage() {
    return chatMessage;
  }
}
