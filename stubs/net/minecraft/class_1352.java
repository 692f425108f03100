// Plain stand-in for Minecraft 1.20.1: Goal (class_1352). Goals are held by their selectors; they run no AI.
package net.minecraft;

public abstract class class_1352 {
    /** stop */
    public void method_6270() {}
}
