/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package org.solbevan.ui;

public abstract class LaunchActivity7FirstApiOutline {}
