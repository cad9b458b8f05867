package com.talrerel.osmose.core.model.objects.runtime

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices

/**
 * A project of the user: a named set of configurations, among which at most one room.
 */
class Project : java.io.Serializable {
    private var id: Long = -1L
    private var name: String = ""
    private var savedForUser: Boolean = false
    private var photo: String? = null
    private var lastUpdateDate: java.util.Date? = null
    private val configurations: MutableList<Configuration> = ArrayList()
    private val tags: MutableList<LocalTag> = ArrayList()
    private var roomHidden: Boolean = false
    private var userModified: Boolean = false
    private val environment = com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager()

    /** Id of the stored project, -1 while it is not stored. */
    fun id(): Long = id

    /** Sets the id of the stored project. */
    fun setId(id: Long) {
        this.id = id
    }

    /** Name of the project. */
    fun name(): String = name

    /** Renames the project. */
    fun setName(name: String) {
        this.name = name
    }

    /** Path of the photo (screenshot) of the project, or null. */
    fun photo(): String? = photo

    /** Sets the path of the photo of the project. */
    fun setPhoto(photo: String?) {
        this.photo = photo
    }

    /** Date the stored project was last updated, or null while it is not stored. */
    fun lastUpdateDate(): java.util.Date? = lastUpdateDate

    /** Sets the date the stored project was last updated. */
    fun setLastUpdateDate(date: java.util.Date?) {
        lastUpdateDate = date
    }

    /** What the project's scene is placed in. */
    fun environment(): com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager = environment

    /** Whether the user saved the project, so it is listed among the user's projects. */
    fun isSavedForUser(): Boolean = savedForUser

    /** Marks the project as saved by the user. */
    fun setSavedForUser() {
        savedForUser = true
    }

    /** Whether the user saved the project (see [isSavedForUser]). */
    val isSaved: Boolean
        get() = savedForUser

    /**
     * A copy to work on: same id, name, photo, dates and saved state, a copy of each
     * configuration, and the same environment.
     */
    fun copy(): Project =
        Project().also { copy ->
            copy.id = id
            copy.name = name
            copy.savedForUser = savedForUser
            copy.photo = photo
            copy.lastUpdateDate = lastUpdateDate
            configurations.mapTo(copy.configurations) { it.copy() }
            copy.tags.addAll(tags)
            copy.roomHidden = roomHidden
            copy.environment.setType(environment.type())
            copy.environment.room().set(environment.room().configuration())
            copy.environment.serverCaptures().set(environment.serverCaptures().capture())
            copy.environment.userCaptures().add(environment.userCaptures().all())
            copy.environment.whitePageCaptures().set(environment.whitePageCaptures().capture())
        }

    /**
     * Makes the project a new, not yet stored one: it loses its id and last update date, and its
     * configurations lose their ids unless [keepConfigurationIds]. It keeps its name only with
     * [keepName], and is saved for the user only with [savedForUser].
     */
    fun prepareForCreation(keepName: Boolean, savedForUser: Boolean, keepConfigurationIds: Boolean) {
        id = -1L
        lastUpdateDate = null
        if (!keepName) {
            name = ""
        }
        this.savedForUser = savedForUser
        if (!keepConfigurationIds) {
            for (configuration in configurations) {
                configuration.id = -1L
            }
        }
    }

    /**
     * Total price of the project: the prices of the accessories and shades displayed on all its
     * configurations, a part without price counting zero.
     */
    fun getTotalPrice(): java.math.BigDecimal {
        var total = java.math.BigDecimal.ZERO
        for (configuration in configurations) {
            val prices = configuration.prices().parts()
            for (part in configuration.accessories().values) {
                total = total.add(prices.priceNoCoeff(part))
            }
            for (part in configuration.shades().values) {
                total = total.add(prices.priceNoCoeff(part))
            }
        }
        return total
    }

    /** Adds a configuration after the others; returns its instance id, for [getConfiguration]. */
    fun addConfiguration(configuration: Configuration): Long {
        configurations.add(configuration)
        return configuration.instanceId()
    }

    /** Adds configurations after the others. */
    fun addConfigurations(configurations: kotlin.collections.Collection<Configuration>) {
        this.configurations.addAll(configurations)
    }

    /** Every configuration, the room included. */
    fun allConfigurations(): List<Configuration> = configurations

    /** The configurations that are not the room. */
    fun basicConfigurations(): List<Configuration> = configurations.filter { !it.isRoom }

    /** The configuration added last, the room aside; null when there is none. */
    fun lastConfiguration(): Configuration? = basicConfigurations().lastOrNull()

    /**
     * The configuration with the given instance id, or null; [includeRoom] also looks at the
     * room.
     */
    fun getConfiguration(instanceId: Long, includeRoom: Boolean): Configuration? =
        (if (includeRoom) allConfigurations() else basicConfigurations())
            .firstOrNull { it.instanceId() == instanceId }

    /** The tags of the project, to read or change. */
    fun tags(): MutableList<LocalTag> = tags

    /** The tags of the project in [category]. */
    fun tagsOfCategory(category: LocalTag.ProjectTagCategory): List<LocalTag> =
        tags.filter { it.category() == category.dbValue }

    /** The first tag of the project in [category], or null. */
    fun firstTagOfCategory(category: LocalTag.ProjectTagCategory): LocalTag? =
        tags.firstOrNull { it.category() == category.dbValue }

    /** Removes the tags of [category], then adds [tag] when it is not null. */
    fun replaceUniqueTagOfCategory(tag: LocalTag?, category: LocalTag.ProjectTagCategory) {
        tags.removeAll { it.category() == category.dbValue }
        if (tag != null) {
            tags.add(tag)
        }
    }

    /**
     * Writes this project into [target]: its id, name, photo, dates, saved state, tags, a copy of
     * each configuration and its environment replace the target's.
     */
    fun copyIn(target: Project) {
        val copy = copy()
        target.id = copy.id
        target.name = copy.name
        target.savedForUser = copy.savedForUser
        target.photo = copy.photo
        target.lastUpdateDate = copy.lastUpdateDate
        target.configurations.clear()
        target.configurations.addAll(copy.configurations)
        target.tags.clear()
        target.tags.addAll(copy.tags)
        target.roomHidden = roomHidden
        target.userModified = userModified
        target.environment.setType(environment.type())
        target.environment.room().set(environment.room().configuration())
        target.environment.serverCaptures().set(environment.serverCaptures().capture())
        target.environment.userCaptures().clear()
        target.environment.userCaptures().add(environment.userCaptures().all())
        target.environment.whitePageCaptures().set(environment.whitePageCaptures().capture())
    }

    /** Whether the user changed the project since it was loaded. */
    fun isUserModified(): Boolean = userModified

    /** Marks the project as changed by the user, or not. */
    fun setUserModified(modified: Boolean) {
        userModified = modified
    }

    /**
     * Empties the project of its configurations and environment; with [keepInfo] it keeps its id,
     * name, photo, tags and saved state, else it becomes a new project.
     */
    fun clear(keepInfo: Boolean) {
        configurations.clear()
        roomHidden = false
        userModified = false
        com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager().copyIn(environment)
        if (!keepInfo) {
            id = -1L
            name = ""
            photo = null
            lastUpdateDate = null
            savedForUser = false
            tags.clear()
        }
    }

    /**
     * Readies [configurationsToAdd] to join this project: a configuration already in it (same
     * instance id) is replaced in the list by a copy, so each instance stays once in the scene.
     */
    fun prepareConfigurationsToAdd(configurationsToAdd: MutableList<Configuration>) {
        for (i in configurationsToAdd.indices) {
            if (getConfiguration(configurationsToAdd[i].instanceId(), true) != null) {
                configurationsToAdd[i] = configurationsToAdd[i].copy()
            }
        }
    }

    /** The room's configuration, or null; a hidden room counts only with [includeHidden]. */
    fun roomConfiguration(includeHidden: Boolean): Configuration? =
        configurations.firstOrNull { it.isRoom }?.takeIf { includeHidden || !roomHidden }

    /** Whether the project has a room configuration that is hidden. */
    fun hasHiddenRoomConfiguration(): Boolean = roomHidden && configurations.any { it.isRoom }

    /** Hides the room configuration. */
    fun hideRoomConfiguration() {
        roomHidden = true
    }

    /** Removes the configuration of instance id [instanceId]; true when it was there. */
    fun removeConfiguration(instanceId: Long): Boolean = configurations.removeAll { it.instanceId() == instanceId }

    /** The configurations of [instanceIds], or all of them when null. */
    private fun configurationsOf(instanceIds: Collection<Long>?): List<Configuration> =
        if (instanceIds == null) configurations else configurations.filter { it.instanceId() in instanceIds }

    /** Whether a price shows for the configurations of [instanceIds] (all when null): one of them has one. */
    fun displayPrice(instanceIds: Collection<Long>?): Boolean =
        configurationsOf(instanceIds).any { it.prices().total() != null }

    /** Whether one of the configurations shows a variant of its furniture: none does, furniture has no variants here. */
    fun hasConfigurationWithVariants(): Boolean = false

    /**
     * The total price of the configurations of [instanceIds] (all when null), in the currency of
     * the first one's catalogue, with their eco-tax unless [priceDisplay] is raw; empty when none
     * has a price.
     */
    fun getTotalPriceAsStringWithMoneySymbol(instanceIds: Collection<Long>?, priceDisplay: Model.PriceDisplayMode = Model.PriceDisplayMode.RAW): String {
        val priced = configurationsOf(instanceIds).filter { it.prices().total() != null }
        if (priced.isEmpty()) return ""
        val (total, ecotax) = ConfigurationPrices.totalPriceAndEcotaxAsString(priced)
        return if (Model.rawPriceDisplay(priceDisplay)) total!! else ConfigurationPrices.withEcotax(total, ecotax)!!
    }
}
