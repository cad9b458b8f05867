package database

import app.database.Database

/**
 * Receives the open database it works on.
 */
interface DataLayerHolder {

    /**
     * The open database, set by its open helper before the file is opened.
     */
    @Suppress("PropertyName")
    var DataLayers: Database?
}
