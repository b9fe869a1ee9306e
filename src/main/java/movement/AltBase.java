/*
 * Abstract Mover subtype that adds no state or behavior; its constructor only delegates to
 * Mover's.
 */
package movement;

public abstract class AltBase extends Mover {

    public AltBase() {
        super();
    }
}
