/*
 * Holds one error reply as an immutable code and message pair. Jackson builds it through the
 * annotated constructor and writes it from the annotated fields, and equality covers both fields.
 */
package org.cyberix.portal.objectpool.smart.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The "error" object of a Smart reply: an integer code and a message, as in JSON-RPC.
 */
public class SmartErrorBody {
    @JsonProperty("code")
    private final int code;

    @JsonProperty("message")
    private final String message;

    /**
     * Jackson passes the JSON properties to this constructor by name, so the class needs no
     * setters and no no-argument constructor. Under default settings a missing "code" arrives as 0
     * and a missing "message" as null.
     */
    @JsonCreator
    public SmartErrorBody(@JsonProperty("code") int code,
                          @JsonProperty("message") String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals this one. Objects.equals
        // counts two null messages as equal, and hashCode hashes the same two fields.
        if (o != null && getClass() == o.getClass()) {
            SmartErrorBody that = (SmartErrorBody) o;
            return code == that.code &&
                   Objects.equals(message, that.message);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, message);
    }

    @Override
    public String toString() {
        return "SmartErrorBody{ " +
               "code=" + code +
               ", message='" + message + '\'' +
               '}';
    }
}
