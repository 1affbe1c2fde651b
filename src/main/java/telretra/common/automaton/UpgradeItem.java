/*
 * An item that names one Upgrade kind and a tier, plus a registry key built from the mod id and
 * the given path. Its tooltip adds two lines in the same formatting: the upgrade's figure for that
 * tier, then a fixed usage hint.
 */
package telretra.common.automaton;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_5321;

import telretra.common.TelretraMod;
import telretra.compat.base.TelretraItem;
import telretra.compat.text.Texts;

/**
 * A card that upgrades one part of a bot to a given tier.
 */
public final class UpgradeItem extends TelretraItem {

    private static final String USE_KEY = "ui.telretra.bot.upgrade.use";

    private final class_5321<class_1792> key;
    private final Upgrade kind;
    private final int tier;

    /**
     * The tier is not checked here, yet Upgrade.line reads value(tier), which indexes lists at
     * tier - 1, so the tooltip needs a tier from 1 up to that kind's tier count.
     */
    public UpgradeItem(class_1792.class_1793 properties, String path, Upgrade kind, int tier) {
        super(properties);
        this.key = class_5321.method_29179(class_2378.field_25108, TelretraMod.id(path));
        this.kind = kind;
        this.tier = tier;
    }

    public class_5321<class_1792> key() {
        return key;
    }

    public Upgrade kind() {
        return kind;
    }

    public int tier() {
        return tier;
    }

    @Override
    public void tooltip(class_1799 stack, Consumer<class_2561> lines) {
        lines.accept(kind.line(tier).method_27692(class_124.field_1080));
        lines.accept(Texts.translatable(USE_KEY).method_27692(class_124.field_1080));
    }
}
