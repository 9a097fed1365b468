package org.solbevan.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.solbevan.tgnet.TLRPC;

// Predicate over message entities that delegates the test to ChatActivity
public final class ChatActivity$$ExternalSyntheticLambda165 implements Predicate {
    public final ChatActivity activity;

    public ChatActivity$$ExternalSyntheticLambda165(ChatActivity activity) {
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
    public final boolean test(Object obj) {
        return ChatActivity.$r8$lambda$OmFBXs9KjT1oI8p1Dc95IvD467E(this.activity, (TLRPC.MessageEntity) obj);
    }
}
