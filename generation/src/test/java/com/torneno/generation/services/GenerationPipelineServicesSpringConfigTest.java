/*
 * Boots GenerationPipelineServicesSpringConfig in a Spring context beside stub host beans for the
 * cache factory and SecurityEscalator. It checks that the copilot registry, pipeline registry,
 * cache, executor and controller beans are all created. It then runs a task through the executor
 * and reads it back through the controller and the cache bean, showing that all three see the same
 * stored entries.
 */
package com.torneno.generation.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.torneno.core.cache.PortableAppianCacheFactory;
import com.torneno.generation.copilot.GenerationCopilotRegistry;
import com.torneno.generation.data.StringPipelineData;
import com.torneno.generation.pipeline.PipelineFuture;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.security.auth.SecurityEscalator;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class GenerationPipelineServicesSpringConfigTest {

  @Test
  @SuppressWarnings("unchecked")
  void wiresTheServicesBesideTheHostsBeansWithOneSharedCache() throws Exception {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
      // The host beans are registered before refresh so the config's beans can be built from them.
      context.registerBean(PortableAppianCacheFactory.class, PortableAppianCacheFactory::new);
      context.registerBean(SecurityEscalator.class, () -> new SecurityEscalator("host-user"));
      context.register(GenerationPipelineServicesSpringConfig.class);
      context.refresh();

      assertNotNull(context.getBean(GenerationCopilotRegistry.class));
      assertNotNull(context.getBean(GenerationPipelineRegistry.class));
      GenerationPipelineCache cache = context.getBean(GenerationPipelineCache.class);
      // getBean returns the raw executor type here, which is why the method suppresses unchecked
      // warnings.
      GenerationPipelineExecutor<PipelineFuture> executor = context.getBean(GenerationPipelineExecutor.class);
      GenerationPipelineController controller = context.getBean(GenerationPipelineController.class);

      executor.cacheAndExecute(TestServices.task("task", () -> new StringPipelineData("done", "pipeline", "task"))).get();
      assertEquals(PipelineStatus.REQUESTED, controller.getPipelineStatusByTaskId("task"));
      // Writing COMPLETED through the controller and reading it from the cache bean shows that
      // both use one store.
      controller.cacheTaskWithCheck(cache.getPipelineInvocation("task").copyWithNewStatus(PipelineStatus.COMPLETED, null), false);
      assertEquals(PipelineStatus.COMPLETED, cache.getPipelineInvocation("task").getStatus());
    }
  }
}
