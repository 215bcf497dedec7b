package common;

import java.util.Comparator;

import model.RifeRecord;

/**
 * Orders records. Order 1, the only one used, is by title.
 */
public class ItemComparator implements Comparator<RifeRecord> {

    public ItemComparator(int order) {
    }

    @Override
    public int compare(RifeRecord one, RifeRecord two) {
        return one.title.compareTo(two.title);
    }
}
