package app.factory;

import app.widget.Bitmap;
import app.widget.Circle;
import app.widget.Element;
import app.widget.Group;
import app.widget.Line;
import app.widget.Rectangle;
import app.widget.Spacer;

import game.obstacle.BubbleSpawner;
import game.obstacle.Checkpoint;
import game.obstacle.OrbitingBlades;
import game.obstacle.SlidingHazard;
import game.obstacle.SpikeTrap;

/**
 * Makes the level objects from their type codes: the shapes a level record describes, and a fresh
 * obstacle for each placement of a game object.
 */
public final class ObjectFactory {

    private ObjectFactory() {
    }

    /** The shape of a component record; null for a game object (the scene keeps a Spacer for it). */
    public static Element createShape(int typeCode) {
        // Codes 1 to 5 are shapes. Every other code gives null, and the scene keeps a Spacer in
        // that place.
        switch (typeCode) {
            case 1:
                return new Bitmap();
            case 2:
                return new Group();
            case 3:
                return new Rectangle();
            case 4:
                return new Circle();
            case 5:
                return new Line();
            default:
                return null;
        }
    }

    /** A new obstacle for a placement whose component is the game object of this type code. */
    public static Element createObstacle(int typeCode) {
        // All twelve codes from 10 to 21 make a SpikeTrap, and each one is given its own code.
        if (typeCode >= 10 && typeCode <= 21) {
            return new SpikeTrap(typeCode);
        }
        switch (typeCode) {
            case 22:
                return new BubbleSpawner();
            case 24:
                return new OrbitingBlades();
            case 25:
                return new SlidingHazard();
            case 27:
                return new Checkpoint();
            // Codes 23, 26 and any unknown code still get a Spacer, never null, so every placement
            // has an element.
            default:
                return new Spacer();
        }
    }
}
