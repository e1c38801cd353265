package m1;

public interface RunTimeListener {
    /**
     * @param duration time the app has been in the foreground since start, in ms
     * @param level    that time in whole minutes
     */
    void onUpdate(Long duration, int level);
}
