/*
 * Deep-copies a Parcelable by writing it to a Parcel and rebuilding it with the class's own Parcel
 * constructor.
 */
package com.brilalor.datingapp.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

public class Parcelables {
    private Parcelables() {
    }

    /**
     * Returns null for null. If the class has no constructor taking a Parcel, or that constructor
     * throws, the original object is returned, so the result may be the same instance.
     * setAccessible lets a private constructor be used.
     */
    public static <E extends Parcelable> E clone(E obj) {
        E copy = null;
        if (obj != null) {
            Parcel p = Parcel.obtain();
            obj.writeToParcel(p, 0);
            // Rewinds the parcel so the constructor reads from the start of what writeToParcel
            // wrote.
            p.setDataPosition(0);

            try {
                Class cls = obj.getClass();
                Constructor<E> constructor = cls.getDeclaredConstructor(Parcel.class);
                constructor.setAccessible(true);

                copy = constructor.newInstance(p);
            } catch (Exception e) {
                copy = obj;
            } finally {
                p.recycle();
            }
        }

        return copy;
    }
}
