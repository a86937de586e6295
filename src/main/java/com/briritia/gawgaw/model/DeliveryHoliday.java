package com.briritia.gawgaw.model;

/**
 * Days without delivery, start and end as yyyy-MM-dd, with the text shown for them.
 */
public class DeliveryHoliday {
    private String start;
    private String end;
    private String comment;

    public DeliveryHoliday(String start, String end, String comment) {
        this.start = start;
        this.end = end;
        this.comment = comment;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getComment() {
        return comment;
    }
}
