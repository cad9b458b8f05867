package app.database.schema

/**
 * Schema statements of the themes cache that go with its CREATE TABLE statements.
 */
object SchemaScript {

    /**
     * Creates the index of themes_cc_s on cc, which theme searches by config choice look up.
     */
    fun createStatement(): String = "CREATE INDEX themes_cc_s_cc_idx ON themes_cc_s(cc ASC)"
}
