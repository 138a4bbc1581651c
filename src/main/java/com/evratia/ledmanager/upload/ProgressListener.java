/*
 * Callback for transfer progress, given bytes done and total bytes.
 */
package com.evratia.ledmanager.upload;

public interface ProgressListener {

    void onProgress(long doneAmount, long totalAmount);
}
