/** Stand-in for Glide's RequestManagerTreeNode: the app only passes it to request managers, and this stand-in keeps no tree of them, so it has no members. */
package com.bumptech.glide.manager;

/** A request manager's place among the fragments of its screen. */
public interface RequestManagerTreeNode {
}
