package app.datalayer.cache

import app.item.factory.BaseDataLayer
import app.item.factory.DataLayer
import app.item.factory.DataLayer.DataLayerType
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.objects.server.ProductSheetField

/**
 * Reads the generic search items of the catalogs: the product sheet fields the furniture search
 * offers besides its predefined fields (dimensions, name, reference, collection, provider).
 */
class GenericItemData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The searchable product sheet fields of catalog [catalogId] that stand for no predefined
     * search field, by position. Empty when the catalog has none.
     */
    fun genericItemsOf(catalogId: Long): List<ProductSheetField> =
        (instance.of(DataLayerType.PRODUCT_SHEET_FIELDS) as ProductSheetFieldCache)
            .fieldsOf(catalogId)
            .filter { it.searchType() != FieldSearchType.NONE && it.predefinedSearchField() == null }
            .sortedBy { it.position() }
}
