/*
 * Adds two Long values, for use as an RxJava reduce step. Overflow wraps.
 */
package app.configuration.chooser

import io.reactivex.rxjava3.functions.BiFunction

object LongSumReducer : BiFunction<Long, Long, Long> {

    override fun apply(first: Long, second: Long): Long {
        return first + second
    }
}
