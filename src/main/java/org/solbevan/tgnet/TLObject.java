/*
 * Common base type of every request and reply, made serializable for the wire.
 */
package org.solbevan.tgnet;

import java.io.Serializable;

/** A request, a reply or a part of one; crosses the wire in Java serialization. */
public class TLObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
