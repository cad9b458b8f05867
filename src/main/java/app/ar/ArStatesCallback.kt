package app.ar

/**
 * What the AR mode is given of the configurator's screen, such as the container of its top
 * buttons (ArStatesWrapper supplies it).
 */
interface ArStatesCallback
