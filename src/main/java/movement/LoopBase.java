/*
 * Abstract Mover subtype with no added members, whose constructor simply runs Mover's no-argument
 * constructor.
 */
package movement;

public abstract class LoopBase extends Mover {

    public LoopBase() {
        super();
    }
}
