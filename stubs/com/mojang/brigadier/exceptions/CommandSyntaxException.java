// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a command that cannot run.
package com.mojang.brigadier.exceptions;

/** A line that does not parse, or a command refused by its source; the message says why and where. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        this(message, "", -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // Quotes all input before the cursor; Brigadier quotes at most ten characters.
        super(cursor < 0 ? message : message + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]");
    }
}
