package app.sender

import android.content.Context
import com.talrerel.osmose.android.burov.R

/** The chat with a seller, offered from the configurator when the application enables it. */
object ChatUtils {
    /** Whether the chat is offered: the flag enable_configurator_chat. */
    @JvmStatic
    fun isChatEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.enable_configurator_chat)
}
