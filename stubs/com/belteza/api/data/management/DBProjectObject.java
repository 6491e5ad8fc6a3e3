/*
 * Stand-in for the host application's project hook: called when a project is saved, loaded or
 * reset.
 */
package com.belteza.api.data.management;

public interface DBProjectObject {

    void save();

    void load();

    void reset();
}
