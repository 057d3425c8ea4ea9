/*
 * Holds an immutable start and end time, which the renderer uses to limit which part of a template
 * it renders.
 */
package com.quaveren.sxvideoengine;

/**
 * 描述一个时间段
 */
public class SXTimeRange {
    /**
     * Start and end are not checked against each other here; SXTemplateRender rejects an end at or
     * before the start.
     */
    private double mStart;
    private double mEnd;

    /**
     *
     * @param start 起始时间
     * @param end 结束时间
     */
    public SXTimeRange(double start, double end) {
        mStart = start;
        mEnd = end;
    }

    public double getStart() {
        return mStart;
    }

    public double getEnd() {
        return mEnd;
    }

    @Override
    public String toString() {
        return "SXTimeRange{" +
                "start=" + mStart +
                ", end=" + mEnd +
                '}';
    }
}
