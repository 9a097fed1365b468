/*
 * A one-argument callback type for passing code as a value.
 */
package org.solbevan.messenger;

public class Utilities {

    public interface Callback<T> {
        void run(T arg);
    }
}
