/*
 * Provides a base for table caches that sends transactions and database access to a CacheManager
 * and returns no-op defaults for the CacheInterface update hooks. Subclasses must supply
 * emptyInternal, which empty, emptyAndDeleteTable and emptyForRetry call before deleteTable, so
 * rows are cleared before the table is dropped. The companion normalizes keys and builds
 * TranslationData, which resolves each value by checking the preferred language, then the fallback
 * language, then the raw item data.
 */
package app.cache.table

import app.database.table.manager.CacheInterface
import app.cache.table.manager.CacheManager
import app.database.Database
import app.database.refresh.APIContent
import app.item.factory.DataLayer
import app.text.TextNormalizer
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.io.Serializable
import java.util.Locale
import kotlin.math.max

abstract class BaseCache(
    val cacheManager: CacheManager,
    val associatedDataLayer: DataLayer.DataLayerType?,
) : CacheInterface {

    fun executeInTransaction(transaction: () -> Unit) {
        cacheManager.executeInTransaction(transaction = transaction)
    }

    val database: Database
        get() = cacheManager.database

    /**
     * The default returns no files, so nothing is deleted on update unless a subclass overrides
     * this.
     */
    override fun filesToDelete(itemsToUpdate: List<Long>): List<File> {
        return listOf()
    }

    /**
     * Returns an already completed Completable, so the update chain goes on at once unless
     * overridden.
     */
    override fun afterAdd(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>,
    ): Completable {
        return Completable.complete()
    }

    /**
     * Also completes immediately, so there is no preparation step before an update unless a
     * subclass adds one.
     */
    override fun prepareForUpdate(
        apiMode: ApiMode,
        isRetry: Boolean,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>,
    ): Completable {
        return Completable.complete()
    }

    abstract fun emptyInternal(isRetry: Boolean)

    open fun empty() {
        emptyInternal(isRetry = false)
    }

    /**
     * Does nothing when associatedDataLayer is null, so a cache without a data layer has no table
     * to drop.
     */
    open fun deleteTable() {
        associatedDataLayer?.let {
            DataLayer.AppContext.of(it).deleteTable()
        }
    }

    open fun emptyAndDeleteTable(isRetry: Boolean) {
        emptyInternal(isRetry = isRetry)
        deleteTable()
    }

    /**
     * Emptying and dropping happen only when noCleanUpgrade is false, and emptyInternal is always
     * passed isRetry = false here.
     */
    open fun emptyForRetry(
        isRetryOrResume: Boolean,
        noCleanUpgrade: Boolean,
    ) {
        if (!noCleanUpgrade) {
            emptyInternal(isRetry = false)
            deleteTable()
        }
    }

    open fun tableToKeepOnCleanUpgrade(): String? = null

    /**
     * Subclasses override this to change the version compared in versionAcceptingCleanUpgrade.
     */
    open fun getDatabaseVersion(): Int = 129

    open fun versionAcceptingCleanUpgrade(
        oldDatabaseVersion: Int,
        newVersion: Int,
    ): Boolean {
        // The larger of the new version and this cache's own version must exceed the old one. For
        // example, with old 129 and new 128, max gives 129, which is not greater than 129, so the
        // result is false; with new 130 it is true.
        return max(newVersion, getDatabaseVersion()) > oldDatabaseVersion
    }

    companion object {
        /**
         * Null passes through unchanged. Other keys are lowercased with the English locale so the
         * result does not depend on the device locale, then passed to TextNormalizer.
         */
        fun normalizeKey(key: String?): String? {
            if (null == key) {
                return null
            }
            return TextNormalizer.normalize(key.lowercase(Locale.ENGLISH))
        }

        /**
         * Without a translation choice, uses the one of the current catalog or of the catalog
         * referenced by the content.
         */
        fun createTranslationData(
            apiContent: APIContent,
            translationChoice: TranslationChoice? = null,
            useDefaultCatalog: Boolean = false,
        ): TranslationData =
            TranslationData(
                translationChoice = translationChoice ?: run {
                    // With useDefaultCatalog the current catalog is read without cache. Otherwise
                    // catalog_id must be present, or IllegalArgumentException is thrown, and the
                    // !! throws if no catalog is found.
                    if (useDefaultCatalog) {
                        DataLayer.AppContext.get().currentCatalog(useCache = false)
                    } else {
                        val catalogId = apiContent.getLong(
                            "catalog_id",
                        ) ?: throw IllegalArgumentException(
                            "Cannot ready catalog id !",
                        )
                        DataLayer.AppContext.get()
                            .catalogWithId(catalogId)
                    }!!.translationChoice
                },
                itemData = apiContent,
            )
    }

    /**
     * Client-side representation of resource translation data. Accessors look a key up in the
     * preferred language, then in the fallback language, else in the item data itself.
     */
    class TranslationData internal constructor(
        val translationChoice: TranslationChoice,
        private val itemData: APIContent,
    ) : Serializable {

        /**
         * Wraps the "translations" sub-object of the item data and is built on first lookup.
         */
        private val translationData by lazy {
            APIContent(
                itemData.contentForLanguage(
                    language = "translations",
                ),
                false,
            )
        }

        /**
         * Each accessor sets this before calling getChosenLanguageContent, which reads it.
         */
        private lateinit var keyToSearch: String

        /**
         * Holds one APIContent per language key found under translations, built once.
         */
        private val apiContentPerLanguage by lazy {
            val table = mutableMapOf<String, APIContent>()
            translationData.translations.keys.forEach { key ->
                table[key] = APIContent(translationData.contentForLanguage(key), false)
            }
            table
        }

        /**
         * Yields 0.0 when the lookup gives null.
         */
        fun asDoubleOrZero(key: String): Double {
            keyToSearch = key
            return getChosenLanguageContent()?.getDouble(keyToSearch) ?: 0.toDouble()
        }

        fun asStringOrEmpty(key: String): String {
            keyToSearch = key
            return getChosenLanguageContent()?.getStringOrNull(key = keyToSearch).orEmpty()
        }

        fun asStringOrNull(key: String): String? {
            keyToSearch = key
            return getChosenLanguageContent()?.getStringOrNull(key = keyToSearch)
        }

        fun asDoubleOrNull(key: String): Double? {
            keyToSearch = key
            return getChosenLanguageContent()?.getDouble(key = keyToSearch)
        }

        private fun getChosenLanguageContent(): APIContent? {

            var chosenLanguage: String? = null

            // The preferred language is chosen only if its content actually contains the key.
            if (translationChoice.hasPreferredLanguage()) {
                val candidateContent = translationData.contentForLanguage(
                    language = translationChoice.preferredLanguage(),
                )
                if (candidateContent.containsKey(keyToSearch)) {
                    chosenLanguage = translationChoice.preferredLanguage()
                }
            }

            // The fallback language is consulted only when the preferred language did not match.
            if ((null == chosenLanguage) && translationChoice.hasFallbackLanguage()) {
                val candidateContent = translationData.contentForLanguage(
                    language = translationChoice.fallbackLanguage(),
                )
                if (candidateContent.containsKey(keyToSearch)) {
                    chosenLanguage = translationChoice.fallbackLanguage()
                }
            }

            // For example, if preferred "fr" lacks the key and fallback "en" has it, the "en"
            // content is returned; if neither has it, itemData gives the untranslated value.
            return if (chosenLanguage != null) {
                apiContentPerLanguage[chosenLanguage]
            } else {
                itemData
            }
        }
    }
}
