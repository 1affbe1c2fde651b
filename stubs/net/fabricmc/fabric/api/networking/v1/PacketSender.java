// Stands in for Fabric API's PacketSender: the connection a connection event hands over.
package net.fabricmc.fabric.api.networking.v1;

/** The mod sends nothing through it; packets go through the play networking classes. */
public interface PacketSender {
}
