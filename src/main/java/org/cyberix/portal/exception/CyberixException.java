package org.cyberix.portal.exception;

/**
 * Checked exception of the portal's back end; wraps the failure that caused it.
 */
public class CyberixException extends Exception {

    public CyberixException(Throwable cause) {
        super(cause);
    }
}
