// Plain stand-in for Minecraft 1.20.1: ZombieEntity (class_1642), a vanilla mob for /dnpc scan and summon.
package net.minecraft;

public class class_1642 extends class_1314 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }
}
