/*
 * Selects one of two ways of handling touchpad input; the enum carries no fields or methods.
 */
package com.xj.gamesir.sdk.model;

/**
 * OriginalMode passes touch points on as they are; ABXYMode turns touchpad regions into buttons
 * and keeps the right stick still.
 */
public enum TouchMode {
    OriginalMode,
    ABXYMode
}
