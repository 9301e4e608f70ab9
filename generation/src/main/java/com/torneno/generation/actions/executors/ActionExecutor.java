package com.torneno.generation.actions.executors;

import com.torneno.generation.data.PipelineData;

import java.util.concurrent.Future;

/**
 * Abstract action invocation strategy that also involves in orchestration of pipeline flow progression.
 *
 * @param <T> the specific type of pipeline data
 */
@FunctionalInterface
public interface ActionExecutor<T extends PipelineData<?, ?>> {

  /**
   * Executes the next action in pipeline flow.
   *
   * @param actionIO the output of the previous action that also becomes an input for the next action
   * @return a Future for completion of the next action
   */
  Future<? extends PipelineData<?, ?>> execute(T actionIO);

}
