/*
 * Stand-in for the host application's layout helper: the toolbar names, the main window and its
 * redraw.
 */
package com.belteza.api.ui.helpers;

import javax.swing.JFrame;

public class LayoutHelper {

    public static final String TOOLBAR_TERRAIN = "terrain";

    private static JFrame mainFrame;

    public static synchronized JFrame getMainFrame() {
        if (mainFrame == null)
            mainFrame = new JFrame("Terrain");
        return mainFrame;
    }

    /** Repaints the main window, once there is one. */
    public static void forceRedraw() {
        if (mainFrame != null)
            mainFrame.repaint();
    }
}
