package app.sender

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.RequestManagerTreeNode

/**
 * The app's Glide request manager (the one Glide's generated factory,
 * com.bumptech.glide.GeneratedRequestManagerFactory, makes): Glide's loads for one screen, ending
 * with [lifecycle].
 */
class SenderRequestManager(glide: Glide, lifecycle: Lifecycle, treeNode: RequestManagerTreeNode, context: Context) :
    RequestManager(glide, lifecycle, treeNode, context)
