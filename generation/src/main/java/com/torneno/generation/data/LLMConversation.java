/*
 * Record for an LLM exchange: message strings plus a string context map.
 */
package com.torneno.generation.data;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

@SuppressFBWarnings({"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
public record LLMConversation(String[] messages, Map<String, String> contextMap) {

  // Compares messages by content, not array identity, so two conversations built from separate
  // arrays {"a","b"} are equal; contextMap uses its own equals.
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LLMConversation that = (LLMConversation) o;
    return Objects.deepEquals(messages, that.messages) && Objects.equals(contextMap, that.contextMap);
  }

  // Hashes the array contents to stay consistent with equals.
  @Override
  public int hashCode() {
    return Objects.hash(Arrays.hashCode(messages), contextMap);
  }

  @Override
  public String toString() {
    return "LLMConversation" + "{"
        + "messages=" + Arrays.toString(messages)
        + ", contextMap=" + contextMap
        + '}';
  }
}
