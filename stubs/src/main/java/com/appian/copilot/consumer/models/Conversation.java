// Stand-in for the copilot service's conversation type.
package com.appian.copilot.consumer.models;

import java.util.List;

/**
 * The messages of a chat, oldest first.
 */
public interface Conversation {

  List<ChatMessage> getMessages();
}
