// Stands in for Minecraft's DataTracker (Yarn entity.data.DataTracker, Mojang SynchedEntityData).
package net.minecraft;

public class class_2945 {
}
