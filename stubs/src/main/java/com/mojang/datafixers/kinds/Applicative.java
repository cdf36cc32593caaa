/* Stand-in for DataFixerUpper's Applicative (host library, not rebuilt here): combines grouped parts with a function. */
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu {}

    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);
}
