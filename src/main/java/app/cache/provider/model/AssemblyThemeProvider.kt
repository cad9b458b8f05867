package app.cache.provider.model

/**
 * The cache of the assembly themes. Its queries are those of the table class itself.
 */
interface AssemblyThemeProvider
