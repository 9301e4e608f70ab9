// Stand-in for the copilot service's conversation made of given messages and a context map.
package com.appian.copilot.consumer.models;

import java.util.List;
import java.util.Map;

/**
 * A conversation with its messages and context.
 */
public class GenericConversation implements Conversation {

  private final List<ChatMessage> messages;
  private final Map<String, String> context;

  public GenericConversation(List<ChatMessage> messages, Map<String, String> context) {
    this.messages = messages;
    this.context = context;
  }

  @Override
  public List<ChatMessage> getMessages() {
    return messages;
  }

  @Override
  public String toString() {
    return "GenericConversation{messages=" + messages + ", context=" + context + '}';
  }
}
