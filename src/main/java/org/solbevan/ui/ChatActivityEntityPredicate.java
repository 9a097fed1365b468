/*
 * Adapts ChatActivity.testEntity to java.util.function.Predicate, so it can be passed wherever a
 * predicate is expected. Predicate is used as a raw type, so nothing is restricted to message
 * entities at compile time; the cast in test enforces that at run time. The captured activity is
 * its only state.
 */
package org.solbevan.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.solbevan.tgnet.TLRPC;

// Predicate over message entities that delegates the test to ChatActivity
public final class ChatActivityEntityPredicate implements Predicate {
    /**
     * The same activity goes to testEntity on every call, including calls made through the
     * combined predicates.
     */
    public final ChatActivity activity;

    public ChatActivityEntityPredicate(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * and, negate and or pass this to shared default helpers, so combined predicates still route
     * through test below.
     */
    @Override
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    /**
     * An object that is not a TLRPC.MessageEntity fails this cast with ClassCastException before
     * ChatActivity is reached.
     */
    @Override
    public final boolean test(Object entity) {
        // A null entity passes the cast and reaches ChatActivity as null.
        return ChatActivity.testEntity(this.activity, (TLRPC.MessageEntity) entity);
    }
}
