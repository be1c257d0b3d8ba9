/*
 * Copies Spanned text and swaps each URLSpan for a ClickUrlSpan over the same range and with the
 * same flags. A click then reports the link text and URL to an optional listener, or falls back to
 * URLSpan's default handling when there is no listener.
 */
package com.brilalor.datingapp.utils;

import android.os.Parcel;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

public class UrlSpanUtil {

    private UrlSpanUtil() {
    }

    public static SpannableStringBuilder replaceUrlSpans(Spanned html,
            @Nullable UrlSpanClickListener clickListener) {
        final SpannableStringBuilder spBuilder = new SpannableStringBuilder(html);
        // The span array is fetched once before the loop, so the ClickUrlSpans added below, which
        // are themselves URLSpans, are not revisited.
        final URLSpan[] urlSpans = spBuilder.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            final int s = spBuilder.getSpanStart(span);
            final int e = spBuilder.getSpanEnd(span);
            final int f = spBuilder.getSpanFlags(span);
            char[] spanChars = new char[e - s];
            spBuilder.getChars(s, e, spanChars, 0);
            // The visible text under the span becomes the title passed to the listener.
            final String title = new String(spanChars);
            final String url = span.getURL();
            spBuilder.setSpan(new ClickUrlSpan(title, url, clickListener), s, e, f);
            spBuilder.removeSpan(span);
        }
        return spBuilder;
    }

    private static class ClickUrlSpan extends URLSpan {

        private final String title;
        private final UrlSpanClickListener clickListener;

        public ClickUrlSpan(String title, String url, UrlSpanClickListener clickListener) {
            super(url);
            this.title = title;
            this.clickListener = clickListener;
        }

        public ClickUrlSpan(Parcel src) {
            super(src);
            this.title = src.readString();
            // The listener is not parceled, so a span rebuilt from a Parcel always uses the
            // default click.
            this.clickListener = null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The title is written after the URL so the order matches the reads in the Parcel
            // constructor.
            dest.writeString(title);
        }

        @Override
        public void onClick(View widget) {
            if (clickListener == null) {
                super.onClick(widget);
            } else {
                clickListener.onUrlSpanClick(title, getURL());
            }
        }
    }

    public interface UrlSpanClickListener {
        void onUrlSpanClick(@Nullable String linkText, String url);
    }
}
