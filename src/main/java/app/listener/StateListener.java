package app.listener;

/**
 * Receives the choices made on a menu or screen: the row entered, the row
 * changed, or the soft key (1 the right label, 0 the left) that leaves it.
 */
public interface StateListener {

    public void onEnter(int index);

    public void onExit(int index);

    public void onChange(int index);

}
