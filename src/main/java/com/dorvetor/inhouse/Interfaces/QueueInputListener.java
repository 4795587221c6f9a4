/*
 * Callback that receives the answers QueueInputDialog collects, as one JSON array string.
 */
package com.dorvetor.inhouse.Interfaces;

public interface QueueInputListener {
    void onSubmit(String answer);
}
