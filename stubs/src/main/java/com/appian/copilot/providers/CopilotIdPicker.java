// Stand-in for the copilot service's id picker type; the caller hands in its own implementation.
package com.appian.copilot.providers;

import java.util.Set;

/**
 * Chooses which copilot id a request is sent to.
 */
public interface CopilotIdPicker {

  String pickSupportedCopilotId(Set<String> supportedCopilotIds);
}
