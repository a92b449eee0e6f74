/*
 * Plain holder for one salary_configuration row: its id, required hours and hour rate, kept as
 * doubles to match the REAL columns.
 */
package com.client.clockpunch;

public class SalaryConfiguration {
    private long mId;
    private double mRequired_Hours;
    private double mHour_Rate;

    public SalaryConfiguration() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public double getRequiredHours() {
        return mRequired_Hours;
    }

    /**
     * Takes a long, so only whole numbers reach the double field through this setter.
     */
    public void setRequiredHours(long requiredHours) {
        this.mRequired_Hours = requiredHours;
    }

    public double getHourRate() {
        return mHour_Rate;
    }

    public void setHourRate(long hourRate) {
        this.mHour_Rate = hourRate;
    }

}
