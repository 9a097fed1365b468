/*
 * Single-method callback interface whose run takes no arguments and returns nothing.
 */
package org.solbevan.tgnet;

public interface WriteToSocketDelegate {
    void run();
}
