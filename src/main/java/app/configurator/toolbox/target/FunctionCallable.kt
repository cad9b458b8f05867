/*
 * Adapts a Kotlin function to a Callable, returning whatever the function returns.
 */
package app.configurator.toolbox.target

import java.util.concurrent.Callable

class FunctionCallable(private val function: () -> Any?) : Callable<Any?> {
  override fun call(): Any? {
    return function()
  }
}
