package e.d.a;

import android.content.Context;

import androidx.annotation.NonNull;

import app.sender.SenderRequestManager;
import e.d.a.s.h;

/**
 * Always builds a new SenderRequestManager, passing all four arguments through unchanged.
 */
public final class a implements e.d.a.s.l.b {
    @NonNull
    @Override
    public m a(@NonNull c context, @NonNull h lifecycle, @NonNull e.d.a.s.m targetTracker, @NonNull Context context1) {
        return new SenderRequestManager(context,lifecycle,targetTracker,context1);
    }
}
