package org.cyberix.portal.objectpool.spar.client;

/**
 * Application status derived from the "result" of a SparAccountStatusResponse.
 */
public enum SparAppStatus {
    ACTIVE,
    INACTIVE;

    public static SparAppStatus getByResult(boolean result) {
        return result ? ACTIVE : INACTIVE;
    }
}
