// Stand-in for the host's AI auditor type: only its nested Feature, which names an audited feature.
package com.appian.aiservices.audit;

/**
 * Holds the audited feature type.
 */
public final class AiAuditor {

  private AiAuditor() {}

  /**
   * Names the feature an audit entry is recorded for.
   */
  public record Feature(String name) {}
}
