/*
 * Holds one shared, lazily built list of 30 TimeLevel entries, each pairing a threshold value with
 * a level number.
 */
package app.statistic;

import java.util.ArrayList;

public class TimeLevelTable {
    private static final TimeLevelTable instance = new TimeLevelTable();
    /**
     * Null until the first call to getTimeLevels.
     */
    private ArrayList<TimeLevel> timeLevels;

    public static TimeLevelTable getInstance() {
        return instance;
    }

    /**
     * Builds the list on the first call and returns the same instance afterwards. Any change a
     * caller makes to the list is seen by every later caller.
     */
    public ArrayList<TimeLevel> getTimeLevels() {
        if (timeLevels != null) {
            return timeLevels;
        }

        // The first values rise strictly from 1 to 30000 and the levels run from 1 to 30 in the
        // same order, so the list is sorted by both. The capacity of 30 matches the number of
        // entries.
        timeLevels = new ArrayList<>(30);
        timeLevels.add(new TimeLevel(1, 1));
        timeLevels.add(new TimeLevel(5, 2));
        timeLevels.add(new TimeLevel(10, 3));
        timeLevels.add(new TimeLevel(15, 4));
        timeLevels.add(new TimeLevel(20, 5));
        timeLevels.add(new TimeLevel(30, 6));
        timeLevels.add(new TimeLevel(40, 7));
        timeLevels.add(new TimeLevel(60, 8));
        timeLevels.add(new TimeLevel(120, 9));
        timeLevels.add(new TimeLevel(300, 10));
        timeLevels.add(new TimeLevel(600, 11));
        timeLevels.add(new TimeLevel(900, 12));
        timeLevels.add(new TimeLevel(1200, 13));
        timeLevels.add(new TimeLevel(1500, 14));
        timeLevels.add(new TimeLevel(1800, 15));
        timeLevels.add(new TimeLevel(2400, 16));
        timeLevels.add(new TimeLevel(3000, 17));
        timeLevels.add(new TimeLevel(3600, 18));
        timeLevels.add(new TimeLevel(4200, 19));
        timeLevels.add(new TimeLevel(5400, 20));
        timeLevels.add(new TimeLevel(6600, 21));
        timeLevels.add(new TimeLevel(7800, 22));
        timeLevels.add(new TimeLevel(9000, 23));
        timeLevels.add(new TimeLevel(12000, 24));
        timeLevels.add(new TimeLevel(15000, 25));
        timeLevels.add(new TimeLevel(18000, 26));
        timeLevels.add(new TimeLevel(21000, 27));
        timeLevels.add(new TimeLevel(24000, 28));
        timeLevels.add(new TimeLevel(27000, 29));
        timeLevels.add(new TimeLevel(30000, 30));
        return timeLevels;
    }
}
