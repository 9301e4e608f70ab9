/*
 * Spring configuration that wires the generation services. One cache is built from the factory
 * using GENERATION_CACHE_KEY. The executor gets its own thread pool and that cache. The controller
 * receives the same cache and executor beans along with the SecurityEscalator. The copilot and
 * pipeline registries are created empty.
 */
package com.torneno.generation.services;

import com.torneno.cache.Cache;
import com.torneno.core.cache.PortableAppianCacheFactory;
import com.torneno.generation.copilot.GenerationCopilotRegistry;
import com.torneno.generation.copilot.GenerationCopilotRegistryImpl;
import com.torneno.generation.pipeline.PipelineFuture;
import com.torneno.security.auth.SecurityEscalator;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GenerationPipelineServicesSpringConfig {

  @Bean
  public GenerationCopilotRegistry generationCopilotRegistry() {
    return new GenerationCopilotRegistryImpl();
  }

  @Bean
  public GenerationPipelineCache generationPipelineCache(PortableAppianCacheFactory appianCacheFactory) {
    // The key selects the cache configuration that the factory uses to build the backing Cache.
    Cache distributedCache = appianCacheFactory.getCache(GenerationPipelineCacheImpl.GENERATION_CACHE_KEY);
    return new GenerationPipelineCacheImpl(distributedCache);
  }

  @Bean
  GenerationPipelineExecutor<PipelineFuture> generationPipelineExecutor(
      GenerationPipelineCache generationPipelineCache,
      SecurityEscalator securityEscalator) {
    // Each executor bean gets its own pool from the executor's factory method: 2 core threads, up
    // to 10, and caller-runs when all are busy.
    ThreadPoolExecutor generationThreadPool = GenerationPipelineExecutorImpl.createThreadPoolExecutor();
    return new GenerationPipelineExecutorImpl(generationThreadPool, generationPipelineCache, securityEscalator);
  }

  @Bean
  GenerationPipelineController generationPipelineController(
      GenerationPipelineCache generationPipelineCache,
      GenerationPipelineExecutor<PipelineFuture> generationPipelineExecutor,
      SecurityEscalator securityEscalator) {
    // Spring beans are singletons by default, so the controller and the executor read and write
    // the same cache entries.
    return new GenerationPipelineControllerImpl(generationPipelineCache, generationPipelineExecutor, securityEscalator);
  }

  @Bean
  public GenerationPipelineRegistry generationPipelineRegistry() {
    return new GenerationPipelineRegistryImpl();
  }
}
