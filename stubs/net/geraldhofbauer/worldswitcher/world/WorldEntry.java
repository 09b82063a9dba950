// Stand-in for WorldSwitcher's world entry (an optional mod reached by reflection): a world's id and name.
package net.geraldhofbauer.worldswitcher.world;

public record WorldEntry(String id, String name) {
}
