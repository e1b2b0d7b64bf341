/*
 * Keeps undo and redo history as two stacks of reversible commands. execute runs a new command,
 * pushes it for undo and empties redo, while undo and redo move the top command across and call
 * unexecute or execute.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.util.MyStack;

public class CommandCenter {
    private MyStack<ReverseCommander> undoStack;
    private MyStack<ReverseCommander> redoStack;
    
    public CommandCenter(){
        undoStack = new MyStack<ReverseCommander>();
        redoStack = new MyStack<ReverseCommander>();
    }
    
    public void execute(ReverseCommander command){
        command.execute();
        undoStack.push(command);
        redoStack.clear();
    }
    
    /**
     * Call this only when canRedo is true; likewise, undo needs canUndo.
     */
    public void redo(){
        ReverseCommander command = redoStack.pop();
        undoStack.push(command);
        command.execute();
    }
    
    public void undo(){
        ReverseCommander command = undoStack.pop();
        redoStack.push(command);
        command.unexecute();
    }
    
    public boolean canRedo(){
        return !redoStack.empty();
    }
    
    public boolean canUndo(){
        return !undoStack.empty();
    }
    
    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }
    
}
