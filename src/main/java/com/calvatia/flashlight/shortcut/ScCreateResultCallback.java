package com.calvatia.flashlight.shortcut;

/**
 * Receives the outcome of a shortcut creation request.
 */
public interface ScCreateResultCallback {
    /**
     * constant is typed Object, so implementers must cast it themselves.
     */
    void createSuccessed(String mess, Object constant);
    void createError(String mess, Object constant);
}
