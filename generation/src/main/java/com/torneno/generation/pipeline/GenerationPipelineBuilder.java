/*
 * Collects a pipeline's settings through chained setters and passes them all to
 * GenerationPipelineImpl in build(), where the required fields are checked. Instances come only
 * from newBuilder(), because the constructor is private. Target classes build up across
 * targetClass and targetClasses calls rather than replacing each other. Nothing is validated until
 * build(), so a builder may be filled in any order.
 */
package com.torneno.generation.pipeline;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.PipelineData;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class GenerationPipelineBuilder<T extends PipelineData<?, ?>> {

    private Serializable pipelineId;
    private String pipelineName;
    private String description;
    private PipelinePurpose purpose;
    private boolean isInteractive;
    /**
     * Final and only ever added to, so repeated classes collapse into one entry; the built
     * pipeline keeps this same set instance, so classes added after build() also appear in that
     * pipeline's set.
     */
    private final Set<Class<?>> targetClasses = new HashSet<>();
    private PipelineAction<T, ?> requestAction;

    private GenerationPipelineBuilder() {
        // hidden constructor
    }

    public static <T extends PipelineData<?, ?>> GenerationPipelineBuilder<T> newBuilder() {
        return new GenerationPipelineBuilder<>();
    }

    public GenerationPipelineBuilder<T> pipelineId(Serializable pipelineId) {
        this.pipelineId = pipelineId;
        return this;
    }

    public GenerationPipelineBuilder<T> pipelineName(String pipelineName) {
        this.pipelineName = pipelineName;
        return this;
    }

    public GenerationPipelineBuilder<T> description(String description) {
        this.description = description;
        return this;
    }

    public GenerationPipelineBuilder<T> purpose(PipelinePurpose purpose) {
        this.purpose = purpose;
        return this;
    }

    public GenerationPipelineBuilder<T> withIsInteractive(boolean isInteractive) {
        this.isInteractive = isInteractive;
        return this;
    }

    /**
     * Merges into the existing set instead of replacing it; a null argument makes addAll throw
     * NullPointerException.
     */
    public GenerationPipelineBuilder<T> targetClasses(Set<Class<?>> targetClasses) {
        this.targetClasses.addAll(targetClasses);
        return this;
    }

    public GenerationPipelineBuilder<T> targetClass(Class<?> targetClass) {
        this.targetClasses.add(targetClass);
        return this;
    }

    public GenerationPipelineBuilder<T> requestAction(PipelineAction<T, ?> requestAction) {
        this.requestAction = requestAction;
        return this;
    }

    /**
     * A blank description falls back to the name, e.g. description "  " with name "Summary" gives
     * description "Summary"; isInteractive stays false unless set, and a null id, purpose or
     * request action or a blank name makes the constructor throw IllegalArgumentException.
     */
    public GenerationPipeline<T> build() {
        return new GenerationPipelineImpl<>(
                pipelineId,
                pipelineName,
                StringUtils.isBlank(description) ? pipelineName : description,
                purpose,
                isInteractive,
                targetClasses,
                requestAction
        );
    }
}
