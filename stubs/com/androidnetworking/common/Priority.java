package com.androidnetworking.common;

/**
 * Stands in for com.androidnetworking.common.Priority (Fast Android Networking, not served).
 * Every request starts at once on a thread of its own, so there is no queue for it to order.
 */
public enum Priority {
    /**
     * Only HIGH; the library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
