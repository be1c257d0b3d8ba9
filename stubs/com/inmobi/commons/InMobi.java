// Stand-in for InMobi 4.x's com.inmobi.commons.InMobi, an ad service: a plain stand-in; nothing
// is logged or loaded.
package com.inmobi.commons;

public final class InMobi {

    private InMobi() {
    }

    public static void setLogLevel(LOG_LEVEL logLevel) {
    }

    public enum LOG_LEVEL {
        NONE
    }
}
