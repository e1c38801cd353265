package app.statistic;

/**
 * One step of the run-time table: from threshold minutes of use on, the run level is level.
 */
public class TimeLevel {
    public final int threshold;
    public final int level;

    public TimeLevel(int threshold, int level) {
        this.threshold = threshold;
        this.level = level;
    }
}
