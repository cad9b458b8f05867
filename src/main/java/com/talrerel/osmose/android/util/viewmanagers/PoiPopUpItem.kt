package com.talrerel.osmose.android.util.viewmanagers

import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/** The pop-up of a point of information [poi]: its title and text. */
class PoiPopUpItem(val poi: PointOfInformation) : PopUpBasic.PopUpItem(poi.title, poi.text)
