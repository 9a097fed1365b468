/*
 * Declares an empty abstract class with no fields or methods.
 */
package org.solbevan.tgnet.Worker;

public abstract /* synthetic */ class ScheduleController$$ExternalSyntheticApiModelOutline1 {
}
