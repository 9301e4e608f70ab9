// Stand-in for the copilot service's chat message.
package com.appian.copilot.consumer.models;

/**
 * A text sent from one participant to another.
 */
public class ChatMessage {

  private final ChatParticipant from;
  private final ChatParticipant to;
  private final String text;

  public ChatMessage(ChatParticipant from, ChatParticipant to, String text) {
    this.from = from;
    this.to = to;
    this.text = text;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    return from + " -> " + to + ": " + text;
  }
}
