// Stand-in for Minecraft's BlockState: what a block at a position is, as the safety checks ask it.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean blocksMotion;
    private final boolean replaceable;
    private final boolean liquid;

    public BlockState(Block block, boolean blocksMotion, boolean replaceable, boolean liquid) {
        this.block = block;
        this.blocksMotion = blocksMotion;
        this.replaceable = replaceable;
        this.liquid = liquid;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    /**
     * Matches only Blocks.AIR; the real check also counts cave and void air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    public boolean canBeReplaced() {
        return replaceable;
    }

    public boolean liquid() {
        return liquid;
    }

    public FluidState getFluidState() {
        return new FluidState(!liquid);
    }
}
