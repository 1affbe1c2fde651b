// Stands in for Minecraft's Item (Mojang name), over class_1792: the host's item hooks reach the Mojang-named ones.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

import org.jspecify.annotations.Nullable;

public class Item extends class_1792 {
    public Item(Properties properties) {
        super((class_1792.class_1793) properties);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return this.useOn(new UseOnContext(context));
    }

    /**
     * Ignores the world and the last argument, always passing the NORMAL flag, the EMPTY context
     * and the DEFAULT display, where Minecraft passes the tooltip's real ones.
     */
    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> lines, class_1836 type) {
        this.appendHoverText(stack, TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
    }

    /** Every properties object is a class_1792.class_1793, which holds the settings. */
    public static class Properties {
        protected Properties() {
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
