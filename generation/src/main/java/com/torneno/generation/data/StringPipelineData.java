/*
 * Pipeline data whose content is a single String id, with null business data.
 */
package com.torneno.generation.data;

import java.io.Serializable;

public class StringPipelineData extends AbstractPipelineData<String, Void> {
  public StringPipelineData(String objectId, Serializable pipelineId, Serializable taskId) {
    super(objectId, null, pipelineId, taskId);
  }
}
