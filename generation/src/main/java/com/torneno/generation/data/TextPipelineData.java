/*
 * Pipeline data whose content is an array of text strings, with null business data.
 */
package com.torneno.generation.data;

import java.io.Serializable;

public class TextPipelineData extends AbstractPipelineData<String[], Void> {
  public TextPipelineData(String[] textContents, Serializable pipelineId, Serializable taskId) {
    super(textContents, null, pipelineId, taskId);
  }
}
