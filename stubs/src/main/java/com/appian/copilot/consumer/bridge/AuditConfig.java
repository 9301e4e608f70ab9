// Stand-in for the copilot service's audit settings of a request.
package com.appian.copilot.consumer.bridge;

import com.appian.aiservices.audit.AiAuditor;
import com.appian.copilot.consumer.models.Conversation;

import java.util.function.Function;

/**
 * Names the audited feature and how the audited input is taken from the conversation.
 */
public class AuditConfig {

  private final AiAuditor.Feature feature;
  private final Function<Conversation, String> inputFormatter;

  public AuditConfig(AiAuditor.Feature feature) {
    this(feature, null);
  }

  private AuditConfig(AiAuditor.Feature feature, Function<Conversation, String> inputFormatter) {
    this.feature = feature;
    this.inputFormatter = inputFormatter;
  }

  /**
   * Starts a builder for the same feature.
   */
  public Builder builder() {
    return new Builder(feature);
  }

  public AiAuditor.Feature getFeature() {
    return feature;
  }

  public Function<Conversation, String> getInputFormatter() {
    return inputFormatter;
  }

  /**
   * Builds an audit config with an input formatter.
   */
  public static final class Builder {

    private final AiAuditor.Feature feature;
    private Function<Conversation, String> inputFormatter;

    private Builder(AiAuditor.Feature feature) {
      this.feature = feature;
    }

    public Builder inputFormatter(Function<Conversation, String> inputFormatter) {
      this.inputFormatter = inputFormatter;
      return this;
    }

    public AuditConfig build() {
      return new AuditConfig(feature, inputFormatter);
    }
  }
}
