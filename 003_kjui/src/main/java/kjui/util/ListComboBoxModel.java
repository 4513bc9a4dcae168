/*
 * Adapts a java.util.List into a mutable Swing combo box model, keeping the current selection in a
 * field apart from the list and reporting each change to listeners through the AbstractListModel
 * fire methods. Adding, inserting and removing change the list first or second depending on the
 * selection rules, and then announce the affected index range. Selection changes are reported as a
 * contents change over the range -1..-1, the usual combo box signal that only the selection moved.
 */
package kjui.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class ListComboBoxModel
        extends AbstractListModel implements MutableComboBoxModel, Serializable {
    private List items;
    private Object selectedItem;

    public ListComboBoxModel() {
        items = new ArrayList();
    }

    /**
     * Keeps the caller's list reference, so later edits to that list bypass listeners. Selects the
     * first element, or null for an empty list, because getElementAt turns an out-of-range index
     * into null.
     */
    public ListComboBoxModel(List pItems) {
        items = pItems;
        selectedItem = getElementAt(0);
    }

    /**
     * Lets owners of the shared list announce edits they made to it directly.
     */
    public void notifyModelChange() {
        fireContentsChanged(this, -1, -1);
    }

    public void setSelectedItem(Object pItem) {
        // Fires only on a real change, so setting the same item, or null over null, stays silent.
        if ((selectedItem != null && !selectedItem.equals(pItem)) ||
                selectedItem == null && pItem != null) {
            selectedItem = pItem;
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int pIndex) {
        try {
            return items.get(pIndex);
        } catch (IndexOutOfBoundsException pEx) {
            return null;
        }
    }

    public void addElement(Object pItem) {
        items.add(pItem);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
        // Auto-selects only the first non-null item added while nothing is selected.
        if (items.size() == 1 && selectedItem == null && pItem != null) {
            setSelectedItem(pItem);
        }
    }

    public void insertElementAt(Object pItem, int pIndex) {
        items.add(pIndex, pItem);
        fireIntervalAdded(this, pIndex, pIndex);
    }

    public void removeElementAt(int pIndex) {
        // Identity comparison, so an equal but distinct object does not move the selection. The
        // new selection is chosen before the removal: with [a,b,c] and a selected, removing index
        // 0 selects b, and removing the sole item selects null.
        if (getElementAt(pIndex) == selectedItem) {
            if (pIndex == 0) {
                setSelectedItem(getSize() == 1 ? null : getElementAt(pIndex + 1));
            } else {
                setSelectedItem(getElementAt(pIndex - 1));
            }
        }
        items.remove(pIndex);
        fireIntervalRemoved(this, pIndex, pIndex);
    }

    public void removeElement(Object pItem) {
        int index = items.indexOf(pItem);
        if (index != -1) {
            removeElementAt(index);
        }
    }

    /**
     * Clears the selection without firing a contents change; only the removal of 0..last is
     * reported.
     */
    public void removeAllElements() {
        if (items.size() > 0) {
            int lastIndex = items.size() - 1;
            items.clear();
            selectedItem = null;
            fireIntervalRemoved(this, 0, lastIndex);
        } else {
            selectedItem = null;
        }
    }
}
