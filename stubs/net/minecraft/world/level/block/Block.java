// Stand-in for Minecraft's Block: a kind of block, with the one state the stand-in gives it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultBlockState;

    public Block(boolean blocksMotion, boolean replaceable, boolean liquid) {
        this.defaultBlockState = new BlockState(this, blocksMotion, replaceable, liquid);
    }

    public BlockState defaultBlockState() {
        return defaultBlockState;
    }
}
