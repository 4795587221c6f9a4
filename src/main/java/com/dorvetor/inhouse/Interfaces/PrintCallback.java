/*
 * Declares one callback that hands a QueueModel over for printing.
 */
package com.dorvetor.inhouse.Interfaces;

import com.dorvetor.inhouse.models.QueueModel;

public interface PrintCallback {
    void print(QueueModel qModel);
}
