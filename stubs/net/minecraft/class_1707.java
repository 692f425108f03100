// Plain stand-in for Minecraft 1.20.1: GenericContainerScreenHandler (class_1707), a chest screen of 9 columns; the
// generic ones hold an empty inventory of their own.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final int rows;

    private class_1707(int rows) { this.rows = rows; }

    /** createGeneric9x3 */
    public static class_1707 method_19248(int syncId, class_1661 playerInventory) { return new class_1707(3); }

    /** createGeneric9x6 */
    public static class_1707 method_19251(int syncId, class_1661 playerInventory) { return new class_1707(6); }

    /** getRows */
    public int method_17388() { return rows; }
}
