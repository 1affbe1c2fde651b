// Stands in for Minecraft's Criteria (Yarn advancement.criterion.Criteria, Mojang CriteriaTriggers).
package net.minecraft;

public final class class_174 {
    private class_174() {
    }
}
