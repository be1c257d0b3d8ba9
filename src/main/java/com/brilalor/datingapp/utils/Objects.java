package com.brilalor.datingapp.utils;

public class Objects {
    private Objects() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
