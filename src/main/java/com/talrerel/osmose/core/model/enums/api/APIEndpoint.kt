package com.talrerel.osmose.core.model.enums.api

import app.cache.table.manager.CacheManager
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * The endpoints of the catalogue server. Each one answers at `api/<name in lower case>`, relative
 * to the base address: a GET gives a JSON array of objects ([isList]) or one JSON object.
 *
 * @property cache the cache table that the endpoint's content fills, null for the endpoints that
 * fill none.
 * @property isList whether the endpoint answers a JSON array of objects rather than one object.
 * @property isCachedJsonCompatible whether the answer may be read through the HTTP cache.
 */
enum class APIEndpoint(
    val cache: CacheManager.Cache?,
    val isList: Boolean,
    val isCachedJsonCompatible: Boolean,
) {
    /** The catalogue version and the download plan; fills the version row. */
    VERSION(CacheManager.Cache.VERSION, false, false),

    /** The server time: `{"date": millis}`. */
    TIME(null, false, false),

    /** The download-complete event, posted at `api/security/complete`. */
    SECURITY(null, false, false),

    /** The quote connector: a POST of the quote, answered with its id in the "result" header. */
    QUOTE_CONNECTOR(null, false, false),

    /** The catalogue accesses the user may pick. */
    CATALOG_ACCESS(null, true, false),

    /** The companies; fills "companies". */
    COMPANIES(CacheManager.Cache.COMPANIES, true, true),

    /** The catalogues; fills "catalogs". */
    CATALOGS(CacheManager.Cache.CATALOGS, true, true),

    /** The collections; fills "collections". */
    COLLECTIONS(CacheManager.Cache.COLLECTIONS, true, true),

    /** The categories; fills "categories" and their capture links. */
    CATEGORIES(CacheManager.Cache.CATEGORIES, true, true),

    /** The furniture; fills "furnitures" and its search rows. */
    FURNITURES(CacheManager.Cache.FURNITURES, true, true),

    /** The structures; fills "structures". */
    STRUCTURES(CacheManager.Cache.STRUCTURES, true, true),

    /** The zones of the structures; fills "zones". */
    ZONES(CacheManager.Cache.ZONES, true, true),

    /** The assembly locations; fills "assembly_locations". */
    ASSEMBLY_LOCATIONS(CacheManager.Cache.ASSEMBLY_LOCATIONS, true, true),

    /** The accessories; fills "accessories". */
    ACCESSORIES(CacheManager.Cache.ACCESSORIES, true, true),

    /** The shades; fills "shades". */
    SHADES(CacheManager.Cache.SHADES, true, true),

    /** The dressings; fills "dressing_shade_link" and "dressing_configuration". */
    DRESSINGS(CacheManager.Cache.DRESSINGS, true, true),

    /** The dressing themes; fills "themes". */
    DRESSING_THEMES(CacheManager.Cache.DRESSING_THEMES, true, true),

    /** The assembly themes; fills "assembly_themes". */
    ASSEMBLY_THEMES(CacheManager.Cache.ASSEMBLY_THEMES, true, true),

    /** The links of the assembly themes; fills "assembly_theme_links". */
    ASSEMBLY_THEME_LINKS(CacheManager.Cache.ASSEMBLY_THEME_LINKS, true, true),

    /** The links of the dressing themes; fills "theme_links". */
    THEME_LINKS(CacheManager.Cache.THEME_LINKS, true, true),

    /** The tags; fills "tags". */
    TAGS(CacheManager.Cache.TAGS, true, true),

    /** The tag links; fills "tag_links". */
    TAG_LINKS(CacheManager.Cache.TAG_LINKS, true, true),

    /** The documents, whose files are downloaded after; fills "documents". */
    DOCUMENTS(CacheManager.Cache.DOCUMENTS, true, true),

    /** The product sheet fields; fills "product_sheet_field". */
    PRODUCT_SHEET_FIELDS(CacheManager.Cache.PRODUCT_SHEET_FIELDS, true, true),

    /** The server captures; fills "server_captures". */
    SERVER_CAPTURES(CacheManager.Cache.SERVER_CAPTURES, true, true),

    /** The home pages and their shortcuts; fills "home_pages" and "home_page_shortcuts". */
    HOME_PAGES(CacheManager.Cache.HOME_PAGES, true, true),
    ;

    /** The path of the endpoint, relative to the base address: `api/<name in lower case>`. */
    val path: String
        get() = "api/" + name.lowercase()

    /** Whether the endpoint's content fills a cache table, so that it can be fetched as a diff. */
    val hasDiff: Boolean
        get() = cache != null && isList

    /**
     * The call fetching the objects of this endpoint changed after [since] (server millis):
     * `GET <path>/diff?app=<appId>&since=<since>`. Null for the endpoints that fill no cache list.
     */
    fun diffCall(appId: String?, since: Long): ApiCall? {
        if (!hasDiff) return null
        val parameters = HashMap<String, Any>()
        appId?.let { parameters["app"] = it }
        parameters["since"] = since
        return ApiCall(ApiType.TALREREL, ApiCallMode.GET, "$path/diff", null, emptyMap(), null, parameters)
    }

    /**
     * The call asking which of the stored ids the server no longer has: `POST <path>/removed` with
     * `{"ids": [...], "since": millis}`. Null for the endpoints that fill no cache list.
     */
    fun toRemoveCall(): ApiCall? {
        if (!hasDiff) return null
        return ApiCall(
            ApiType.TALREREL,
            ApiCallMode.POST,
            "$path/removed",
            null,
            emptyMap(),
            null,
            null,
        )
    }
}
