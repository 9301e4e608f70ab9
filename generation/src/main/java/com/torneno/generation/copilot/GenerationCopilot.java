/*
 * Describes a copilot by its id, error metric key, audit feature and the set of copilot ids it
 * supports.
 */
package com.torneno.generation.copilot;

import com.appian.aiservices.audit.AiAuditor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Set;

@SuppressFBWarnings({"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
public record GenerationCopilot(
    String copilotId,
    String errorProductMetricKey,
    AiAuditor.Feature copilotAuditorFeature,
    Set<String> supportedCopilotIds
) {
  // Defaults the supported ids to a one-element set holding copilotId; Set.of rejects a null id.
  public GenerationCopilot(String copilotId, String errorProductMetricKey, AiAuditor.Feature copilotAuditorFeature) {
    this(copilotId, errorProductMetricKey, copilotAuditorFeature, Set.of(copilotId));
  }
}
