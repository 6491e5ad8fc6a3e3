/*
 * Stand-in for the host application's tool type: a tool that the host shows on a toolbar.
 */
package com.belteza.api.data;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;

public interface ToolInterface {

    String getToolName();

    String getEnglishToolName();

    boolean isToggle();

    boolean isExclusive();

    boolean getActive();

    /** Called by the host when the tool's button is pressed. */
    void setActive(boolean newValue);

    void addPropertyChangeListener(PropertyChangeListener listener);

    Icon getIcon();

    String getLicense();

    List<ToolInterface> getSubTools();
}
