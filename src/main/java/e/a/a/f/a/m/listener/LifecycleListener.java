/*
 * Three callbacks, for attach, detach and update, that take no arguments.
 */
package e.a.a.f.a.m.listener;

public interface LifecycleListener {

    public abstract void onAttach();

    public abstract void onDetach();

    public abstract void onUpdate();

}
