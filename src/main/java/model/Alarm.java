package model;

/**
 * An alarm of the player: its state, the id of the record it uses, and its value, the minutes that
 * are stored under "timer". A plain Alarm is idle: state 0, no record and no minutes.
 */
public class Alarm {

    protected int state;

    protected long recordId;

    public int value;

    public int getState() {
        return state;
    }

    public long getRecordId() {
        return recordId;
    }
}
