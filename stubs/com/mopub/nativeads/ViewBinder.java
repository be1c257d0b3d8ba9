// Stand-in for MoPub's ViewBinder, an ad service: a plain stand-in; no ad is ever loaded, so no
// view is ever bound and the ids given to the builder are not kept.
package com.mopub.nativeads;

public class ViewBinder {

    private ViewBinder() {
    }

    public static final class Builder {

        public Builder(int layoutId) {
        }

        public Builder titleId(int titleId) {
            return this;
        }

        public Builder textId(int textId) {
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            return this;
        }

        public Builder addExtra(String key, int resourceId) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
