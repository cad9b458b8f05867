package com.talrerel.osmose.core.model.objects.server

/**
 * A point of information on a home page's photo: a spot that leads to a product.
 *
 * @property id the point's id on the server
 * @property furnitureId the id of the product it leads to
 */
class PhotoPointOfInformation(val id: Long, val furnitureId: Long)
