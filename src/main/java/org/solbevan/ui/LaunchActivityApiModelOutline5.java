/*
 * Defines an empty abstract class that carries no state and declares no methods.
 */
package org.solbevan.ui;

public abstract class LaunchActivityApiModelOutline5 {
}
