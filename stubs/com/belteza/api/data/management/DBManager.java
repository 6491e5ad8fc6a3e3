/*
 * Stand-in for the host application's project store: the open project is a set of String
 * properties.
 */
package com.belteza.api.data.management;

import java.util.Properties;

public class DBManager {

    private static final Properties currentProject = new Properties();

    public static Properties getCurrentProject() {
        return currentProject;
    }
}
