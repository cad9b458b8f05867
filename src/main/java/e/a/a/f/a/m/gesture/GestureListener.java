/*
 * Callbacks that a gesture invokes as it starts, progresses and ends.
 */
package e.a.a.f.a.m.gesture;

public interface GestureListener<GestureData> {

    public abstract void onDrag(GestureData data);

    public abstract void onEnd(GestureData data);

    public abstract void onStart(GestureData data);

}
