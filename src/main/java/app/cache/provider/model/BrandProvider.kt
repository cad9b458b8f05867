/*
 * Empty interface with no members, so implementing it requires no methods.
 */
package app.cache.provider.model

interface BrandProvider
