package com.fenvilix.framework.cardbuilder;

public interface IEvaluate {
    boolean evaluate(Card card);
}
