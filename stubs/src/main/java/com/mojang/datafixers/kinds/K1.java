/* Stand-in for DataFixerUpper's K1 (host library, not rebuilt here): marker for a one-parameter type constructor. */
package com.mojang.datafixers.kinds;

public interface K1 {}
