// Stand-in for Minecraft's SimpleParticleType: a kind of particle, by its id.
package net.minecraft.core.particles;

public record SimpleParticleType(String id) {
}
