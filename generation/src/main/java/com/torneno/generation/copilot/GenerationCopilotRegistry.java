/*
 * Contract for looking up copilots by id and registering them; registration can throw
 * PipelineException.
 */
package com.torneno.generation.copilot;

import com.torneno.generation.errors.PipelineException;

public interface GenerationCopilotRegistry {
  GenerationCopilot getGenerationCopilotById(String copilotId);

  void registerCopilot(GenerationCopilot copilot) throws PipelineException;
}
