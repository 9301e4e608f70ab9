/*
 * Checks that the copilot registry returns the exact instance registered under its id. It also
 * checks that it refuses a null copilot, a copilot without an id and a second copilot with a taken
 * id, each with GP_007, while the first registration stays in place.
 */
package com.torneno.generation.copilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appian.aiservices.audit.AiAuditor;
import com.torneno.generation.errors.PipelineException;

import java.util.Set;

import org.junit.jupiter.api.Test;

class GenerationCopilotRegistryImplTest {

  private final GenerationCopilotRegistryImpl registry = new GenerationCopilotRegistryImpl();
  private final GenerationCopilot copilot = new GenerationCopilot("copilot", "errors", new AiAuditor.Feature("feature"));

  @Test
  void registersAndFindsCopilotsById() throws Exception {
    registry.registerCopilot(copilot);

    assertSame(copilot, registry.getGenerationCopilotById("copilot"));
  }

  @Test
  void refusesMissingOrDuplicateCopilotsWithCopilotError() throws Exception {
    registry.registerCopilot(copilot);
    // Uses the four-argument constructor with a null id and an empty set of supported ids.
    GenerationCopilot noId = new GenerationCopilot(null, "errors", null, Set.of());
    // Only the id matches the registered copilot; the error name differs, and the copilot is still
    // refused.
    GenerationCopilot sameId = new GenerationCopilot("copilot", "other-errors", null);

    for (GenerationCopilot refused : new GenerationCopilot[] {null, noId, sameId}) {
      PipelineException error = assertThrows(PipelineException.class, () -> registry.registerCopilot(refused));
      assertEquals("GP_007", error.getErrorCode().getErrorCodeName());
    }
    // The failed registrations left the original copilot in place under its id.
    assertSame(copilot, registry.getGenerationCopilotById("copilot"));
  }
}
