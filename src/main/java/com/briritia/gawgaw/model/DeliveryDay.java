/*
 * Holds one weekday's delivery settings as plain values, set once in the constructor and read back
 * through getters. No setters exist, so an instance does not change after it is built.
 */
package com.briritia.gawgaw.model;

/**
 * One day of the week from the shop's delivery settings; id follows Calendar.DAY_OF_WEEK.
 */
public class DeliveryDay {
    private int id;
    private String name;
    private String toDaytime;
    private String delivery;
    private String startPeriod;
    private String endPeriod;
    private String minInterval;

    /**
     * Every value is stored as given, with no parsing or checks, so a badly formed time string
     * shows up only where a caller reads it.
     */
    public DeliveryDay(int id, String name, String toDaytime, String delivery, String startPeriod, String endPeriod, String minInterval) {
        this.id = id;
        this.name = name;
        this.toDaytime = toDaytime;
        this.delivery = delivery;
        this.startPeriod = startPeriod;
        this.endPeriod = endPeriod;
        this.minInterval = minInterval;
    }

    public int getId() {
        return id;
    }

    public String getToDaytime() {
        return toDaytime;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getStartPeriod() {
        return startPeriod;
    }

    public String getEndPeriod() {
        return endPeriod;
    }

    public String getMinInterval() {
        return minInterval;
    }
}
