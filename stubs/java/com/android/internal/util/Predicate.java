// Stand-in for the hidden framework interface com.android.internal.util.Predicate that Fresco 0.9.0 uses and Android 15 lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
