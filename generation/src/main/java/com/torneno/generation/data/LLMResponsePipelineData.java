/*
 * Pipeline data carrying a raw LLM response string as content, alongside caller-supplied business
 * data.
 */
package com.torneno.generation.data;

import java.io.Serializable;

public class LLMResponsePipelineData<D> extends AbstractPipelineData<String, D> {
  public LLMResponsePipelineData(String llmResponse, D businessData, Serializable pipelineId, Serializable taskId) {
    super(llmResponse, businessData, pipelineId, taskId);
  }
}
