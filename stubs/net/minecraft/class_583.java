// Plain stand-in for Minecraft 1.20.1: EntityModel (class_583), a model drawn with the entity cutout layer.
package net.minecraft;

public abstract class class_583<T extends class_1297> extends class_3879 {
    protected class_583() { super(class_1921::method_23578); }
}
