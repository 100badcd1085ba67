// Stand-in for DataFixerUpper's Applicative: lifts values and combines two wrapped values with a function.
package com.mojang.datafixers.kinds;

import java.util.function.BiFunction;

public interface Applicative<F extends K1> {
    <A, B, R> App<F, R> apply2(BiFunction<A, B, R> function, App<F, A> first, App<F, B> second);
}
