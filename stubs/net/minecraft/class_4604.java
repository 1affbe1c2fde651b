// Stands in for Minecraft's Frustum (Yarn client.render.Frustum, Mojang Frustum).
package net.minecraft;

/**
 * Has no visibility checks, unlike Minecraft's Frustum.
 */
public class class_4604 {
}
