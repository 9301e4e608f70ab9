// Stand-in for the copilot service's chat participants.
package com.appian.copilot.consumer.models;

/**
 * Who sends or receives a chat message.
 */
public enum ChatParticipant {
  USER,
  LLM
}
