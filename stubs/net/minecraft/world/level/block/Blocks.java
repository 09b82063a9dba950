// Stand-in for Minecraft's Blocks: the blocks the stand-in worlds and the tests are built of.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(false, true, false);
    public static final Block STONE = new Block(true, false, false);
    public static final Block BEDROCK = new Block(true, false, false);
    public static final Block NETHERRACK = new Block(true, false, false);
    public static final Block END_STONE = new Block(true, false, false);
    public static final Block SHORT_GRASS = new Block(false, true, false);
    public static final Block WATER = new Block(false, true, true);

    private Blocks() {
    }
}
