// Stand-in for Fabric API's PacketSender, not the real API; the mod sends no packets.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
