/*
 * Plugin instance that produces a Sheet on each generate call; getGroup returns null unless a
 * subclass overrides it.
 */
package com.mirevo.smt.generator;

import com.mirevo.smt.config.library.PluginInstance;
import com.mirevo.smt.core.model.Sheet;

public abstract class SheetGenerator extends PluginInstance {

    public abstract Sheet generate();

    public String getGroup() {
        return null;
    }

}
