/*
 * Adds no members; it carries exactly the whenDone contract of CompletionCallback.
 */
package app.cache.provider

interface CompletionListener : CompletionCallback
