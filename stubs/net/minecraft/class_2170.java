// Stands in for Minecraft's CommandManager (Yarn server.command.CommandManager, Mojang Commands).
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class class_2170 {
    private class_2170() {
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // Stands in for CommandManager.RegistrationEnvironment (Mojang Commands.CommandSelection).
    /** INTEGRATED. */
    public enum class_5364 {
        /**
         * One constant; Minecraft's enum also has ALL and DEDICATED.
         */
        field_25421
    }
}
