/*
 * Holds an account status reply parsed from JSON: a "result" flag and an optional "error" body,
 * with an app status derived from the flag on demand. Instances are immutable, and Jackson builds
 * them through the two-argument constructor.
 */
package org.cyberix.portal.objectpool.smart.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.cyberix.portal.objectpool.smart.error.SmartErrorBody;

/**
 * Only the error body can be null, so only "error" is ever dropped from output; the primitive flag
 * is always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SmartAccountStatusResponse {
    @JsonProperty("result")
    private final boolean status;

    @JsonProperty("error")
    private final SmartErrorBody smartErrorBody;

    public SmartAccountStatusResponse() {
        this.status = false;
        this.smartErrorBody = null;
    }

    public SmartAccountStatusResponse(boolean status) {
        this.status = status;
        this.smartErrorBody = null;
    }

    /**
     * Jackson binds both JSON keys through this constructor, so the final fields need no setters.
     */
    @JsonCreator
    public SmartAccountStatusResponse(@JsonProperty("result") boolean status,
                                      @JsonProperty("error") SmartErrorBody smartErrorBody) {
        this.status = status;
        this.smartErrorBody = smartErrorBody;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Ignored so the derived status is not written as an extra JSON key; it is recomputed from the
     * flag on every call.
     */
    @JsonIgnore
    public SmartAppStatus getSmartAppStatus() {
        return SmartAppStatus.getByResult(status);
    }

    public SmartErrorBody getSmartErrorBody() {
        return smartErrorBody;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals this one.
        if (o != null && getClass() == o.getClass()) {
            SmartAccountStatusResponse that = (SmartAccountStatusResponse) o;
            return status == that.status &&
                   Objects.equals(smartErrorBody, that.smartErrorBody);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, smartErrorBody);
    }

    @Override
    public String toString() {
        return "SmartAccountStatusResponse{ " +
               "status=" + status +
               ", smartErrorBody=" + smartErrorBody +
               '}';
    }
}
