// Stand-in for Minecraft's Heightmap: the kind of top block a column's height is measured to.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** Blocks that stop movement or hold fluid; the stand-in has no leaves. */
        MOTION_BLOCKING_NO_LEAVES;

        public boolean isOpaque(BlockState state) {
            return state.blocksMotion() || !state.getFluidState().isEmpty();
        }
    }
}
