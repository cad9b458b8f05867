package com.talrerel.osmose.core.model.objects.server

/**
 * What a category lists: a piece of [Furniture] or a [ServerCapture].
 */
interface CategoryChild
