// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: how an argument reads its value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument's value from the line, leaving the cursor after it. */
public interface ArgumentType<T> {

    T parse(StringReader reader) throws CommandSyntaxException;
}
