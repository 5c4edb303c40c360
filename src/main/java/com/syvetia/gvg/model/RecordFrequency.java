/*
 * Pairs a Float speed with an interval stored in milliseconds, and orders instances by speed.
 */
package com.syvetia.gvg.model;

public class RecordFrequency implements Comparable<RecordFrequency> {
    public Float speed;
    public long frequency;

    @Override
    public int compareTo(RecordFrequency o) {
        // Sorts ascending by speed via Float.compareTo. A null speed on either side throws
        // NullPointerException.
        return speed.compareTo(o.speed);
    }

    public RecordFrequency(Float speed, long frequency) {
        this.speed = speed;
        this.frequency = frequency;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public long getFrequencyMS() {
        return frequency;
    }

    public long getFrequencyS() {
        // Integer division drops the remainder, e.g. 2500 ms gives 2.
        return frequency / 1000;
    }

    public void setFrequencyMS(long frequencyMS) {
        this.frequency = frequencyMS;
    }

    public void setFrequencyS(long s) {
        // Converts seconds to milliseconds, e.g. 3 gives 3000.
        this.frequency = s * 1000;
    }
}
