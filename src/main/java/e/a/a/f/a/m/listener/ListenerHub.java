/*
 * Abstract base that holds a public, final collection of lifecycle listeners, created with an
 * argument of 16.
 */
package e.a.a.f.a.m.listener;

import java.util.Collection;

import app.core.engine.base.util.ArrayCollection;

public abstract class ListenerHub {

    public final Collection<LifecycleListener> listeners =
            new ArrayCollection<LifecycleListener>(16);

}
