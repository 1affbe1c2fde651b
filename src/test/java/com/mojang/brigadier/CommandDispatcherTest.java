package com.mojang.brigadier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The shape of the /telretra tree: a greedy id after start, an int after box. */
class CommandDispatcherTest {

  // The game's literal and argument factories, for a source of type String.
  private static LiteralArgumentBuilder<String> literal(String name) {
    return LiteralArgumentBuilder.literal(name);
  }

  private static <T> RequiredArgumentBuilder<String, T> argument(String name, ArgumentType<T> type) {
    return RequiredArgumentBuilder.argument(name, type);
  }

  @Test
  void lineIsParsedIntoItsArguments() throws CommandSyntaxException {
    List<String> ran = new ArrayList<>();
    CommandDispatcher<String> dispatcher = new CommandDispatcher<>();
    dispatcher.register(literal("telretra")
        .then(literal("start").then(argument("id", StringArgumentType.greedyString()).executes(c -> {
          ran.add(c.getSource() + " start [" + StringArgumentType.getString(c, "id") + "]");
          return 1;
        })))
        .then(literal("box").then(argument("miner", IntegerArgumentType.integer()).executes(c ->
            IntegerArgumentType.getInteger(c, "miner")))));

    assertEquals(1, dispatcher.execute("telretra start telretra:first mission ", "ann"));
    assertEquals(List.of("ann start [telretra:first mission ]"), ran);
    assertEquals(-42, dispatcher.execute("telretra box -42", "ann"));
    assertEquals("Expected integer",
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("telretra box x", "ann")).getRawMessage());
    assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("telretra start", "ann"));
    assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("telretra boxes 1", "ann"));
  }
}
