package app.sender

import android.content.Context
import androidx.annotation.ColorRes
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.burov.R

/**
 * The app's colours, from its resources.
 */
object ColorResolver {

    /** Image options showing the background colour while a picture loads. */
    val defaultRequestOption: RequestOptions = RequestOptions().placeholder(R.color.background)

    /** The colour [id] of the app's resources, as seen from [context]'s theme. */
    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int = context.getColor(id)
}
