/*
 * Stand-in for the host application's render settings.
 */
package com.belteza.api.rendering;

public class RenderSettings {

    /** The renderer's vertical exaggeration factor. */
    public static double verticalExaggeration = 1.0;
}
