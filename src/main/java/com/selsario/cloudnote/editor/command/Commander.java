/*
 * A single editor action, started by calling execute.
 */
package com.selsario.cloudnote.editor.command;

public interface Commander {
    void execute();
}
