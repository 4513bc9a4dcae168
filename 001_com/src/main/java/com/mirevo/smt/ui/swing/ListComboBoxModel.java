/*
 * Combo box model that stores the caller's List and changes it directly instead of copying it.
 * Mutators update the list and fire the matching list events. The selection is kept in step: the
 * first element is selected on construction or when it is added to an empty model, and removing
 * the selected element moves the selection to a neighbour.
 */
package com.mirevo.smt.ui.swing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class ListComboBoxModel<T> extends AbstractListModel<T> implements MutableComboBoxModel<T>, Serializable {
    private List<T> items;
    private Object selectedItem;

    public ListComboBoxModel() {
        this(new ArrayList<T>());
    }

    public ListComboBoxModel(List<T> pItems) {
        items = pItems;
        if (!items.isEmpty()) {
            selectedItem = getElementAt(0);
        }
    }

    /**
     * Fires a whole-model change with indices -1, -1, for callers that changed the backing list
     * themselves.
     */
    public void notifyModelChange() {
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public void setSelectedItem(Object pItem) {
        // Fires only when the selection really changes by equals. Setting null when it is already
        // null does nothing.
        if ((selectedItem != null && !selectedItem.equals(pItem)) || (selectedItem == null && pItem != null)) {
            selectedItem = pItem;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public T getElementAt(int pIndex) {
        return items.get(pIndex);
    }

    @Override
    public void addElement(T pItem) {
        items.add(pItem);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
        if (items.size() == 1 && selectedItem == null && pItem != null) {
            setSelectedItem(pItem);
        }
    }

    @Override
    public void insertElementAt(T pItem, int pIndex) {
        // Unlike addElement, inserting never changes the selection.
        items.add(pIndex, pItem);
        fireIntervalAdded(this, pIndex, pIndex);
    }

    @Override
    public void removeElementAt(int pIndex) {
        // The neighbour is chosen before removal, while indices are still valid. Removing selected
        // index 0 of [a, b, c] selects b, removing selected index 2 selects b, and removing the
        // only element clears the selection.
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

    @Override
    public void removeElement(Object pItem) {
        int index = items.indexOf(pItem);
        if (index != -1) {
            removeElementAt(index);
        }
    }

    public void removeAllElements() {
        if (items.size() > 0) {
            int wLastIndex = items.size() - 1;
            items.clear();
            // Clears the selection without a contents-changed event, so only the interval removal
            // is reported.
            selectedItem = null;
            fireIntervalRemoved(this, 0, wLastIndex);
        } else {
            selectedItem = null;
        }
    }
}
