package org.cyberix.portal.objectpool.smart.client;

/**
 * Application status derived from the "result" of a SmartAccountStatusResponse.
 */
public enum SmartAppStatus {
    ACTIVE,
    INACTIVE;

    public static SmartAppStatus getByResult(boolean result) {
        return result ? ACTIVE : INACTIVE;
    }
}
