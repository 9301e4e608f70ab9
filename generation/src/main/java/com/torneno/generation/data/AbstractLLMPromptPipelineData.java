/*
 * Base for pipeline data whose content is an LLMConversation, adding the copilot and an audit
 * feature to the business data, pipeline id and task id kept by the parent.
 */
package com.torneno.generation.data;

import com.appian.aiservices.audit.AiAuditor;
import com.torneno.generation.copilot.GenerationCopilot;

import java.io.Serializable;

/**
 * The getters are final, so subclasses can read but not override what was fixed at construction.
 */
public abstract class AbstractLLMPromptPipelineData<D> extends AbstractPipelineData<LLMConversation, D> {
  private final GenerationCopilot copilot;
  private final AiAuditor.Feature copilotAuditorFeature;

  protected AbstractLLMPromptPipelineData(
          LLMConversation conversation,
          D businessData,
          Serializable pipelineId,
          Serializable taskId,
          GenerationCopilot copilot,
          AiAuditor.Feature copilotAuditorFeature
  ) {
    super(conversation, businessData, pipelineId, taskId);
    this.copilot = copilot;
    this.copilotAuditorFeature = copilotAuditorFeature;
  }

  public final GenerationCopilot getCopilot() {
    return copilot;
  }

  /**
   * Returns the feature passed to the constructor, held apart from the copilot's own
   * copilotAuditorFeature component.
   */
  public final AiAuditor.Feature getCopilotAuditorFeature() {
    return copilotAuditorFeature;
  }
}
