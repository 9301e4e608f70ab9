/*
 * Tests GenerationPipelineRegistryImpl together with GenerationPipelineBuilder. Pipelines built
 * with a shared builder helper are registered, then looked up by id, purpose, target class and
 * interactivity. A second test checks that the builder refuses a pipeline with a missing id, a
 * blank name, no purpose or no request action, and that the registry refuses null.
 */
package com.torneno.generation.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.actions.TestActions;
import com.torneno.generation.data.StringPipelineData;
import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.generation.pipeline.GenerationPipelineBuilder;
import com.torneno.generation.pipeline.PipelinePurpose;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GenerationPipelineRegistryImplTest {

  /**
   * Returns its input unchanged; the tests only need some request action to be set.
   */
  private final PipelineAction<StringPipelineData, ?> action = TestActions.prompt(data -> data, null);
  private final GenerationPipelineRegistryImpl registry = new GenerationPipelineRegistryImpl();

  /**
   * Fills the four fields the builder requires, so each refusal case below can clear or blank just
   * one of them.
   */
  private GenerationPipelineBuilder<StringPipelineData> builder(String pipelineId, PipelinePurpose purpose) {
    return GenerationPipelineBuilder.<StringPipelineData>newBuilder()
        .pipelineId(pipelineId)
        .pipelineName(pipelineId + " name")
        .purpose(purpose)
        .requestAction(action);
  }

  @Test
  void registersBuiltPipelinesAndFindsThem() {
    GenerationPipeline<StringPipelineData> chat =
        builder("chat", PipelinePurpose.CONTENT_GENERATION).withIsInteractive(true).targetClass(String.class).build();
    GenerationPipeline<StringPipelineData> translation =
        builder("translation", PipelinePurpose.TRANSLATION).description("Translates").targetClass(Integer.class).build();
    registry.registerPipeline(chat);
    registry.registerPipeline(translation);

    // Without a description, the pipeline's description is its name, so chat's is 'chat name'.
    assertEquals("chat name", chat.getDescription());
    assertEquals("Translates", translation.getDescription());
    assertSame(chat, registry.getPipelineById("chat"));
    // Lookups other than by id return sets, so each result is compared against a Set of the
    // matching pipelines.
    assertEquals(Set.of(translation), registry.getPipelinesByPurpose(PipelinePurpose.TRANSLATION));
    assertEquals(Set.of(chat), registry.getPipelinesByTargetClass(String.class));
    // Only chat was built with withIsInteractive(true), so translation is left out.
    assertEquals(Set.of(chat), registry.getInteractivePipelines());
  }

  @Test
  void refusesIncompletePipelines() {
    // Each builder leaves out one required part: the id is null, the name is a single space, the
    // purpose is null, or the request action is reset to null.
    List<GenerationPipelineBuilder<StringPipelineData>> incomplete = List.of(
        builder(null, PipelinePurpose.TRANSLATION),
        builder("blank name", PipelinePurpose.TRANSLATION).pipelineName(" "),
        builder("no purpose", null),
        builder("no action", PipelinePurpose.TRANSLATION).requestAction(null));

    for (GenerationPipelineBuilder<StringPipelineData> builder : incomplete) {
      // build itself throws, so none of these pipelines reaches the registry.
      assertThrows(IllegalArgumentException.class, builder::build);
    }
    assertThrows(IllegalArgumentException.class, () -> registry.registerPipeline(null));
  }
}
