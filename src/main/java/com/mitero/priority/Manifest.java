/*
 * Holds one custom permission name as a constant inside a nested permission class.
 */
package com.mitero.priority;

public final class Manifest {
    public final static class permission {
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "com.mitero.priority.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
