package model;

import util.Strings;

/**
 * The alarm of one record: state 1, that record's id, and a minute for each of its values.
 */
public class RecordAlarm extends Alarm {

    public RecordAlarm(RifeRecord record) {
        state = 1;
        recordId = record.id;
        value = count(record.values) + count(record.primaryValues) + count(record.secondaryValues);
    }

    private static int count(String values) {
        return Strings.isEmpty(values) ? 0 : values.split(",").length;
    }
}
