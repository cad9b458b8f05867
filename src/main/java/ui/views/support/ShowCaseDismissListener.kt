package ui.views.support

import me.toptas.fancyshowcase.listener.DismissListener

/** Dismiss listener of a [ShowCase], holding its help id.
 *
 */
internal class ShowCaseDismissListener(
    private val owner: ShowCase?,
    private val text: String
) : DismissListener
