/*
 * A process-wide singleton holding the chosen photos for the album grid and the preview. A
 * LinkedHashSet keeps insertion order and drops duplicates by PhotoInfos equality, so positions
 * can be reported. A maxCount of 1 makes add replace the earlier choice, while isFull compares
 * against SelectionSpec.maxSelectable.
 */
package cn.cyvorio.scanthing.newalbum;

import android.text.TextUtils;

import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectedItemCollection {
    private Set<PhotoInfos> items;
    private int maxCount = 2;

    private SelectedItemCollection() {
        items = new LinkedHashSet<>();
    }

    public static SelectedItemCollection getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean add(PhotoInfos item) {
        // Only a maxCount of 1 changes add; with any other value this method does not limit the
        // set, so callers enforce the limit.
        if (maxCount == 1) {
            items.clear();
        }
        return items.add(item);
    }

    public boolean remove(PhotoInfos item) {
        return items.remove(item);
    }

    public void removeByPath(String path) {
        if (isEmpty()) {
            return;
        }
        // Only the first item with a matching path is removed; breaking right away also stops
        // iteration over the set after it has changed.
        for (PhotoInfos item : items) {
            if (TextUtils.equals(item.path, path)) {
                remove(item);
                break;
            }
        }
    }

    public ArrayList<PhotoInfos> getItems() {
        return new ArrayList<>(items);
    }

    public ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoInfos item : items) {
            paths.add(item.path);
        }
        return paths;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public boolean isSelected(PhotoInfos item) {
        return items.contains(item);
    }

    public boolean isFull() {
        return items.size() == SelectionSpec.getInstance().maxSelectable;
    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    public int getCount() {
        return items.size();
    }

    // 1-based position in the selection, Integer.MIN_VALUE if not selected
    public int checkedNumOf(PhotoInfos item) {
        // The set is copied to a list on every call; after adding A then B, removing A moves B
        // from 2 to 1.
        List<PhotoInfos> itemList = new ArrayList<>(items);
        int idx = itemList.indexOf(item);
        return idx < 0 ? Integer.MIN_VALUE : idx + 1;
    }

    public void clear() {
        items.clear();
    }

    public PhotoInfos getLast() {
        if (items.isEmpty()) {
            return null;
        }
        List<PhotoInfos> allItems = getItems();
        return allItems.get(allItems.size() - 1);
    }

    private static final class InstanceHolder {
        private static final SelectedItemCollection INSTANCE = new SelectedItemCollection();
    }
}
