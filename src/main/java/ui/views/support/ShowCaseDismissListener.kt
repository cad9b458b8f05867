package ui.views.support

import o1.a.a.n.b

/** Dismiss listener of a [ShowCase], holding its help id.
 *
 */
internal class ShowCaseDismissListener(
    private val owner: ShowCase?,
    private val text: String
) : b
