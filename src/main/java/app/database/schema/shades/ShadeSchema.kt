package app.database.schema.shades

/**
 * Schema statements of the shades cache that go with its CREATE TABLE statements.
 */
object ShadeSchema {

    /**
     * Creates the index of shades on internal_reference, which shade lookups by reference filter
     * on.
     */
    fun shadesStatement(): String =
        "CREATE INDEX shades_internal_reference_idx ON shades(internal_reference ASC)"

    /**
     * Creates the index of shades_cc_search on config_choice, which shade searches by config
     * choice join on.
     */
    fun configChoiceSearchStatement(): String =
        "CREATE INDEX shades_cc_search_config_choice_idx ON shades_cc_search(config_choice ASC)"
}
