/* Stand-in for DataFixerUpper's App (host library, not rebuilt here): a value of type A "inside" the type constructor F. */
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {}
