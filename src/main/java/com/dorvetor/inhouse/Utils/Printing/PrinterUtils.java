/*
 * Sends rendered print jobs to a printer and logs what the printer sends back. print writes a
 * Printable's bytes straight to the output stream. beginListenForData starts a background thread
 * that reads the input stream, cuts it into lines at '\n' and logs each line. Both methods work
 * only on the streams given to the constructor.
 */
package com.dorvetor.inhouse.Utils.Printing;

import android.util.Log;

import com.dorvetor.inhouse.Utils.CONSTANTS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrinterUtils {
    protected OutputStream mmOutputStream;
    protected InputStream mmInputStream;

    public PrinterUtils(OutputStream mmOutputStream, InputStream mmInputStream) {
        this.mmOutputStream = mmOutputStream;
        this.mmInputStream = mmInputStream;
    }


    public void beginListenForData() {
        // One-element arrays let the lambda change these values, since captured locals must be
        // effectively final.
        final boolean[] stopworker = {false};
        final int[] readBufferPosition = {0};
        // Holds the bytes of the current unfinished line across reads, until a '\n' arrives. Bytes
        // of a line past its first 1024 are dropped.
        final byte[] readBuffer = new byte[1024];

        Thread workerThread = new Thread(() -> {
            // Loops until the thread is interrupted or a stream call throws IOException, which
            // sets stopworker.
            while (!Thread.currentThread().isInterrupted() && !stopworker[0]) {

                try {
                    // Sizing packetBytes from available() keeps read from asking for more than has
                    // arrived; read may still return fewer, so only the first 'bytes' entries are
                    // scanned.
                    int bytesAvailable = mmInputStream.available();

                    if (bytesAvailable > 0) {
                        byte[] packetBytes = new byte[bytesAvailable];
                        int bytes = mmInputStream.read(packetBytes);
                        Log.d("printing", "input stream " + bytes);
                        for (int i = 0; i < bytes; i++) {
                            byte b = packetBytes[i];
                            // Each complete line is decoded and only logged; for example, reads of
                            // "OK\nA" then "B\n" log "OK" and then "AB".
                            if (b == '\n') {
                                byte[] encodedBytes = new byte[readBufferPosition[0]];
                                System.arraycopy(
                                        readBuffer, 0,
                                        encodedBytes, 0,
                                        encodedBytes.length
                                );
                                String recvMsg = new String(encodedBytes, CONSTANTS.CHARSET_US);
                                readBufferPosition[0] = 0;
                                Log.d("printing", "stream " + recvMsg);

                            } else if (readBufferPosition[0] < readBuffer.length) {
                                readBuffer[readBufferPosition[0]++] = b;
                            }
                        }
                    }
                } catch (IOException ex) {
                    stopworker[0] = true;
                }
            }
        });

        workerThread.start();
    }

    /**
     * Renders p and writes its bytes in one call; a stream IOException reaches the caller.
     */
    public void print(Printable p) throws IOException {
        mmOutputStream.write(p.getPrintable());
    }
}
