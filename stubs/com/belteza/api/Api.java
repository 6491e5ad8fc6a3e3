/*
 * Stand-in for the host application's API: the members that the plug-in calls, and reportStartup,
 * which the stand-in host calls once its main window is up. It has no GL window.
 */
package com.belteza.api;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.WorldWindowImpl;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.layers.LayerList;

import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import com.jogamp.opengl.GLContext;

public class Api {

    /** Service property naming the toolbar that a tool is placed on. */
    public static final String TOOLBAR = "toolbar";
    /** Service property holding the tool's slot on its toolbar. */
    public static final String SLOT = "slot";
    /** Width and height of a toolbar icon. */
    private static final int ICON_SIZE = 24;

    private static int slots = 0;
    private static final PropertyChangeSupport startup = new PropertyChangeSupport(Api.class);
    private static WorldWindow worldWindow;

    /**
     * The service properties that place one tool on the named toolbar, in a slot of its own. The
     * flag is not used by the stand-in.
     */
    public static synchronized Dictionary<String, Object> addToolbarComponent(String toolbar, boolean flag) {
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put(TOOLBAR, toolbar);
        properties.put(SLOT, slots++);
        return properties;
    }

    public static void addStartupListener(PropertyChangeListener listener) {
        startup.addPropertyChangeListener(listener);
    }

    public static void removeStartupListener(PropertyChangeListener listener) {
        startup.removePropertyChangeListener(listener);
    }

    /** Tells the startup listeners that the host is ready. */
    public static void reportStartup() {
        startup.firePropertyChange("startup", false, true);
    }

    /**
     * The globe window: the Earth with its configured elevation model and no layers, offline, so
     * heights come from WorldWind's own low-resolution data.
     */
    public static synchronized WorldWindow getWorldWindow() {
        if (worldWindow == null) {
            WorldWind.setOfflineMode(true);
            worldWindow = new WorldWindowImpl() {
                public GLContext getContext() {
                    return null;
                }

                public boolean isEnableGpuCacheReinitialization() {
                    return false;
                }

                public void setEnableGpuCacheReinitialization(boolean enableGpuCacheReinitialization) {
                }
            };
            worldWindow.setModel(new BasicModel(new Earth(), new LayerList()));
        }
        return worldWindow;
    }

    /** The icon scaled to the toolbar's size. */
    public static ImageIcon resizeIcon(ImageIcon icon) {
        return new ImageIcon(icon.getImage().getScaledInstance(ICON_SIZE, ICON_SIZE, Image.SCALE_SMOOTH));
    }
}
