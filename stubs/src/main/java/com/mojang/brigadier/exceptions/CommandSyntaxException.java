/* Stand-in for brigadier's CommandSyntaxException (host library, not rebuilt here): an input that names no usable command. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Plain-text convenience. */
    public CommandSyntaxException(String text, String input, int cursor) {
        this(() -> text, input, cursor);
    }

    /** The message, with the position in the input when known. */
    @Override
    public String getMessage() {
        String m = message.getString();
        return input == null || cursor < 0 ? m : m + " (at position " + cursor + " of '" + input + "')";
    }
}
