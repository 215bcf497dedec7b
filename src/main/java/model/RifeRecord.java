package model;

/**
 * One record of the editor. Type 0 keeps a single list in values; type 1 keeps primaryValues and
 * secondaryValues. Each list is its values joined with commas.
 */
public class RifeRecord {

    public long id;

    public int type;

    public String title;

    public String values;

    public String primaryValues;

    public String secondaryValues;

    /**
     * Records with the same id are the same record, so a mark in the list's deletedItems outlives a
     * reload of the list.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof RifeRecord && ((RifeRecord) other).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
