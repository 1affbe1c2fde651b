// Stands in for Minecraft's MutableComponent (Mojang name of class_5250).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.class_5250;

public class MutableComponent extends class_5250 implements Component {
    MutableComponent(class_5250 text) {
        super(text);
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.method_27692(formatting.formatting());
        return this;
    }
}
