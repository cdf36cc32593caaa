/* Stand-in for brigadier's Message (host library, not rebuilt here): a text that can be shown; chat components are messages. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
