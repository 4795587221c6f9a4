/*
 * Renders one queue ticket as ESC/POS printer bytes. getPrintable writes centred text: title,
 * subtitle, point name and address, service name, the ticket code and number in large bold type,
 * the queue id line and the timestamp, switching print modes between parts.
 */
package com.dorvetor.inhouse.Utils.Printing;

import android.content.Context;

import com.dorvetor.inhouse.R;
import com.dorvetor.inhouse.models.QueueModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class QueuePrint extends Printable {
    private final QueueModel queueModel;
    private final Context context;

    public QueuePrint(Context context, QueueModel queueModel) {
        this.context = context;
        this.queueModel = queueModel;
    }

    @Override
    byte[] getPrintable() {
        // ESC/POS commands: ESC a 1 centres text, and ESC ! n sets the whole print mode, where
        // 0x20 is double height, 0x08 emphasized and 0x28 both.
        byte[] align_center = new byte[]{0x1B, 'a', 0x01};
        byte[] normalMode = new byte[]{0x1B, 0x21, 0x00};
        byte[] doubleHeight = new byte[]{0x1B, 0x21, 0x20};
        byte[] emphasizedMode = new byte[]{0x1B, 0x21, 0x08};
        byte[] boldDouble = new byte[]{0x1B, 0x21, 0x28};

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(align_center);
            outputStream.write(doubleHeight);
            outputStream.write((context.getString(R.string.app_title) + "\n").getBytes());
            outputStream.write(normalMode);
            outputStream.write((context.getString(R.string.app_subtitle) + "\n\n").getBytes());
            outputStream.write(doubleHeight);
            outputStream.write((queueModel.getPoint().getNama() + "\n").getBytes());
            outputStream.write(normalMode);
            outputStream.write((queueModel.getPoint().getAlamat() + "\n").getBytes());
            outputStream.write("---------------------\n".getBytes());
            outputStream.write((queueModel.getService().getNama() + "\n" + context.getString(R.string.ticket_number).toUpperCase() + " : \n").getBytes());
            // Because ESC ! replaces the whole mode byte, the later boldDouble command alone sets
            // the style of the ticket number.
            outputStream.write(emphasizedMode);
            outputStream.write(boldDouble);
            // Code and number are joined with no separator, so code "A" and number "12" print as
            // "A12".
            outputStream.write((queueModel.getService().getKode() + queueModel.getNo() + "\n").getBytes());
            outputStream.write(normalMode);
            outputStream.write((context.getString(R.string.app_code)
                    + " : "
                    + queueModel.getId()
                    + context.getString(R.string.get_notification_with_code)
                    + "\n").getBytes());
            outputStream.write((queueModel.getTimestamp() + "\n").getBytes());
            outputStream.write("---------------------\n".getBytes());
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
