/*
 * Content that renders itself as raw bytes for PrinterUtils.print to send.
 */
package com.dorvetor.inhouse.Utils.Printing;

public abstract class Printable {
    abstract byte[] getPrintable();
}
