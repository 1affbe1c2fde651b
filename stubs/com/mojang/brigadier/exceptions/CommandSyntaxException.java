// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a command that cannot run.
package com.mojang.brigadier.exceptions;

/** A line that does not parse, or a command refused by its source; the message says why and where. */
public class CommandSyntaxException extends Exception {

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, "", -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(cursor < 0 ? message : message + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]");
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The reason without the position. */
    public String getRawMessage() {
        return rawMessage;
    }

    public String getInput() {
        return input;
    }

    /** Where in the input parsing stopped, -1 when not from parsing. */
    public int getCursor() {
        return cursor;
    }
}
