/** Stand-in for Glide's RequestManagerTreeNode under its renamed name. */
package e.d.a.s;

import com.bumptech.glide.manager.RequestManagerTreeNode;

/** Glide's {@link RequestManagerTreeNode}. */
public interface m extends RequestManagerTreeNode {
}
