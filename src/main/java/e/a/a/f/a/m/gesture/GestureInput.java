/*
 * Contract for gesture recognizers that take raw touch down, drag and up events keyed by pointer
 * id and report to registered listeners.
 */
package e.a.a.f.a.m.gesture;

public interface GestureInput<GestureData> {

    public abstract void addListener(GestureListener<GestureData> listener);

    public abstract void touchDown(int screenX, int screenY, int pointer,
            int button);

    public abstract boolean touchDragged(int screenX, int screenY, int pointer);

    public abstract void touchUp(int screenX, int screenY, int pointer,
            int button);

}
