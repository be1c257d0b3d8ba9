package com.brilalor.datingapp.utils;

import android.text.SpannableStringBuilder;

import java.util.ArrayDeque;
import java.util.Deque;

import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;

/**
 * Builds styled text: a pushed span covers everything appended until its matching popSpan.
 * Spans still open when build() is called run to the end of the text.
 */
public class Truss {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private final Deque<Span> mStack = new ArrayDeque<>();

    public Truss append(String string) {
        mBuilder.append(string);
        return this;
    }

    public int length() {
        return mBuilder.length();
    }

    public Truss pushSpan(Object span) {
        mStack.addLast(new Span(mBuilder.length(), span));
        return this;
    }

    public Truss popSpan() {
        Span span = mStack.removeLast();
        mBuilder.setSpan(span.span, span.start, mBuilder.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        while (!mStack.isEmpty()) {
            popSpan();
        }
        return mBuilder;
    }

    private static final class Span {
        final int start;
        final Object span;

        Span(int start, Object span) {
            this.start = start;
            this.span = span;
        }
    }
}
