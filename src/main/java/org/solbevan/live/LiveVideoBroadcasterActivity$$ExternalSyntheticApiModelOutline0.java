/*
 * An empty abstract class that declares no fields, methods or behavior.
 */
package org.solbevan.live;

public abstract class LiveVideoBroadcasterActivity$$ExternalSyntheticApiModelOutline0 {
}
