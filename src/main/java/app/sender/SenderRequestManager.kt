package app.sender

import android.content.Context
import e.d.a.c
import e.d.a.m
import e.d.a.s.h

/**
 * The app's Glide request manager (the one Glide's generated factory, e.d.a.a, makes): Glide's
 * loads for one screen, ending with [lifecycle].
 */
class SenderRequestManager(glide: c, lifecycle: h, treeNode: e.d.a.s.m, context: Context) :
    m(glide, lifecycle, treeNode, context)
