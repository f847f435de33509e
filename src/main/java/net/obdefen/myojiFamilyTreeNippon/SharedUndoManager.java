/*
 * Keeps one process-wide, lazily created stack of undo entries, each a map of values, holding at
 * most the five most recent.
 */
package net.obdefen.myojiFamilyTreeNippon;

import java.util.ArrayList;
import java.util.Map;

public class SharedUndoManager {
    private SharedUndoManager()
    {
        undoList = new ArrayList<Map<String, Object>>();
    }

    private static SharedUndoManager instance;

    ArrayList<Map<String, Object>> undoList = new ArrayList<Map<String, Object>>();

    public static synchronized SharedUndoManager getInstance() {
        if (instance == null) {
            instance = new SharedUndoManager();
        }
        return instance;
    }

    /**
     * undoをするかどうかの判定。
     */
    public boolean canUndo()
    {
        if (undoList.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * undoを返す。
     */
    public Map<String, Object> undo()
    {
        if (undoList.size() == 0) {
            return null;
        }
        // Last in, first out: the newest entry is returned and removed.
        final Map<String, Object> ret = undoList.get(undoList.size() - 1);
        undoList.remove(undoList.size() - 1);
        return ret;
    }

    /**
     * undoリストに追加。
     */
    public void addUndoList(final Map<String, Object> entry)
    {
        undoList.add(entry);
        // Adding a sixth entry drops the oldest at index 0. With five stored, add makes six, then
        // remove(0) leaves five.
        if(undoList.size() >= 6) {
            undoList.remove(0);
        }
    }
}
