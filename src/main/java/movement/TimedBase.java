/*
 * Adds only a constructor to Mover, so subclasses keep restore-on-done.
 */
package movement;

public abstract class TimedBase extends Mover {

    public TimedBase() {
        super();
    }
}
