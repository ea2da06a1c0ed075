/*
 * Immutable carrier for an account status reply: the JSON "result" flag plus an optional "error"
 * body, with an app status derived from the flag when asked. Jackson deserializes it through the
 * annotated two-argument constructor.
 */
package org.cyberix.portal.objectpool.spar.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.cyberix.portal.objectpool.spar.error.SparErrorBody;

/**
 * The flag is a primitive and is always emitted; "error" is omitted whenever the body is null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SparAccountStatusResponse {
    @JsonProperty("result")
    private final boolean status;

    @JsonProperty("error")
    private final SparErrorBody sparErrorBody;

    public SparAccountStatusResponse() {
        this.status = false;
        this.sparErrorBody = null;
    }

    /**
     * Builds a reply with the given flag and no error body, which then stays out of serialized
     * output.
     */
    public SparAccountStatusResponse(boolean status) {
        this.status = status;
        this.sparErrorBody = null;
    }

    @JsonCreator
    public SparAccountStatusResponse(@JsonProperty("result") boolean status,
                                     @JsonProperty("error") SparErrorBody sparErrorBody) {
        this.status = status;
        this.sparErrorBody = sparErrorBody;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Marked ignored so serialization emits only "result" and "error"; the value is derived afresh
     * from the flag on each call.
     */
    @JsonIgnore
    public SparAppStatus getSparAppStatus() {
        return SparAppStatus.getByResult(status);
    }

    public SparErrorBody getSparErrorBody() {
        return sparErrorBody;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            SparAccountStatusResponse that = (SparAccountStatusResponse) o;
            return status == that.status &&
                   Objects.equals(sparErrorBody, that.sparErrorBody);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        return Objects.hash(status, sparErrorBody);
    }

    @Override
    public String toString() {
        return "SparAccountStatusResponse{ " +
               "status=" + status +
               ", sparErrorBody=" + sparErrorBody +
               '}';
    }
}
