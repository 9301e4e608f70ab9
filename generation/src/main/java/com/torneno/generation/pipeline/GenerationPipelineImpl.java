/*
 * Holds a fixed pipeline definition and runs it by handing the request data to one request action
 * and returning that action's result. The constructor rejects a missing id, purpose or request
 * action and a blank name, while description and target classes may be null. execute never lets an
 * exception from the action escape: it logs the error and returns an ErrorPipelineData with
 * GENERIC_ERROR that carries the request's business data, pipeline id and task id. equals and
 * hashCode compare all seven fields, so two pipelines built from the same settings are equal.
 */
package com.torneno.generation.pipeline;

import com.torneno.generation.actions.PipelineAction;
import com.torneno.generation.data.ErrorPipelineData;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.errors.PipelineException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LLM-based generation pipeline. It is composed by chaining PipelineAction, where each action is responsible to perform
 * a logic step in the generation process. A pipeline takes a class Data as an input, produces a PipelineData as the outcomes,
 * and communicates using the Action class. Each Action can access/update Data, and add update branches in the executions of the
 * pipeline.
 */
@SuppressFBWarnings(
        value = { "EI_EXPOSE_REP2", "EI_EXPOSE_REP" }
)
public class GenerationPipelineImpl<T extends PipelineData<?, ?>> implements GenerationPipeline<T> {

    private static final Logger LOG = LoggerFactory.getLogger(GenerationPipelineImpl.class);

    private final Serializable pipelineId;
    private final String pipelineName;
    private final String description;
    private final PipelinePurpose purpose;
    // Stored as passed in, not copied, so getTargetClasses hands callers the same set the builder
    // filled; the SuppressFBWarnings on the class covers this exposure.
    private final Set<Class<?>> targetClasses;
    private final boolean isInteractive;
    private final PipelineAction<T, ?> requestAction;

    public GenerationPipelineImpl(
            Serializable pipelineId,
            String pipelineName,
            String description,
            PipelinePurpose purpose,
            boolean isInteractive,
            Set<Class<?>> targetClasses,
            PipelineAction<T, ?> requestAction
    ) {
        // Blank covers empty and whitespace-only names, e.g. "" or "   " both fail; description
        // and targetClasses are not checked and may be null.
        if (pipelineId == null || purpose == null || StringUtils.isBlank(pipelineName) || requestAction == null) {
            throw new IllegalArgumentException(
                    "GenerationPipeline requires 'pipelineId', 'pipelineName', 'purpose', and 'requestAction'."
            );
        }

        this.pipelineId = pipelineId;
        this.pipelineName = pipelineName;
        this.description = description;
        this.targetClasses = targetClasses;
        this.purpose = purpose;
        this.isInteractive = isInteractive;
        this.requestAction = requestAction;
    }

    @Override
    public Serializable getPipelineId() {
        return pipelineId;
    }

    public String getPipelineName() {
        return pipelineName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Set<Class<?>> getTargetClasses() {
        return targetClasses;
    }

    @Override
    public PipelinePurpose getPipelinePurpose() {
        return purpose;
    }

    @Override
    public boolean isInteractive() {
        return isInteractive;
    }

    // Any result the action returns, including an error result it builds itself, comes back as is;
    // only a thrown exception goes through the catch block.
    public ResultPipelineData<?, ?> execute(T requestData) {
        LOG.info(
                "Starting the execution of the first action '{}' of the pipeline '{}'.",
                requestAction.getActionName(),
                pipelineName
        );
        ResultPipelineData<?, ?> output;
        try {
            output = requestAction.execute(requestData);
            // Logged at info whatever the status, so a failed task reported as a returned result
            // still appears here rather than in the error log.
            LOG.info(
                    "The task '{}' for the pipeline '{}' completed with the status: {}",
                    output.getTaskId(),
                    pipelineName,
                    output.getPipelineStatus()
            );
        } catch (Exception e) {
            // The message may be null for some exceptions; the full stack trace is still logged
            // because e is passed as the last argument.
            LOG.error("The generation fails with the unexpected error: {}", e.getMessage(), e);
            // Keeps the original exception as the cause so the error result still holds the real
            // failure.
            PipelineException pipelineException = new PipelineException(
                    e.getMessage(),
                    e,
                    PipelineException.GENERIC_ERROR
            );
            // Ids and business data come from the request, so a caller can match the error to the
            // task it sent.
            output = new ErrorPipelineData<>(
                    pipelineException,
                    requestData.getBusinessData(),
                    requestData.getPipelineId(),
                    requestData.getTaskId()
            );
        }

        return output;
    }

    public PipelineAction<T, ?> getRequestAction() {
        return requestAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GenerationPipelineImpl<?> that = (GenerationPipelineImpl<?>) o;
        // requestAction is compared through its own equals, so whether two pipelines match depends
        // on how the action defines equality.
        return isInteractive == that.isInteractive
                && Objects.equals(pipelineId, that.pipelineId)
                && Objects.equals(pipelineName, that.pipelineName)
                && Objects.equals(description, that.description)
                && purpose == that.purpose
                && Objects.equals(targetClasses, that.targetClasses)
                && Objects.equals(requestAction, that.requestAction);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal pipelines always give the same hash.
        return Objects.hash(
                pipelineId,
                pipelineName,
                description,
                purpose,
                targetClasses,
                isInteractive,
                requestAction
        );
    }

    @Override
    public String toString() {
        // Includes requestAction's own toString, so the output is only as detailed as that action
        // makes it.
        return "GenerationPipelineImpl{"
                + "pipelineId="
                + pipelineId
                + ", pipelineName='"
                + pipelineName
                + '\''
                + ", description='"
                + description
                + '\''
                + ", purpose="
                + purpose
                + ", targetClasses="
                + targetClasses
                + ", isInteractive="
                + isInteractive
                + ", requestAction="
                + requestAction
                + '}';
    }
}
