/*
 * A single unit of work with no argument or result, run through execute.
 */
package callback;

public interface UiTask {
    void execute();
}
