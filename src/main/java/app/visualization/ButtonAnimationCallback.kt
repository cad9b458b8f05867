package app.visualization

/** Once the buttons of [view] are laid, shows each as the configurator's state says. */
class ButtonAnimationCallback(private val view: VisualizationMainFragmentView) : () -> Unit {
    override fun invoke() {
        view.updateButtons()
    }
}
