// Stands in for Minecraft's EntityModelLayer (Yarn client.render.entity.model.EntityModelLayer, Mojang
// ModelLayerLocation).
package net.minecraft;

import net.minecraft.client.model.geom.ModelLayerLocation;

public class class_5601 extends ModelLayerLocation {
    private final class_2960 id;
    private final String layer;

    public class_5601(class_2960 id, String layer) {
        this.id = id;
        this.layer = layer;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5601 that && this.id.equals(that.id) && this.layer.equals(that.layer);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode() * 31 + this.layer.hashCode();
    }

    @Override
    public String toString() {
        return this.id + "#" + this.layer;
    }
}
