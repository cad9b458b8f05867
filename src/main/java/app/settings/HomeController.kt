package app.settings

import app.listeners.HomeShortcutListener
import ui.views.support.InteractiveImageListener
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePage
import java.io.Serializable

/** HomeScreen callbacks. */
interface HomeController :
    InteractiveImageListener,
    HomeShortcutListener {
    /** The home data: the slides and what the two buttons do. */
    fun data(): HomeData

    /** The look of the home page, set by the app's flavour. */
    fun getHomePageStyle(): HomePageStyle

    /** [view] now shows [furniture], the product of a point of its photo; null when it shows none. */
    fun updateFurniture(view: HomeSlideView, furniture: Furniture?)

    /** Sets the view told when a button's binding changes; null for none. */
    fun setHomeListener(listener: HomeListener?)

    /** The home view, as the controller sees it. */
    interface HomeListener {
        /**
         * [binding] (the primary or the secondary one of [data]) was bound to a new target by the
         * user: the view shows its new label and opens its panel.
         */
        fun onButtonBound(binding: ButtonBinding)
    }

    /** Data for home page. */
    class HomeData : Serializable {
        /** Selected slide. */
        var slide: HomePage? = null

        /** First button. */
        val primaryBinding = ButtonBinding()

        /** Second button. */
        val secondaryBinding = ButtonBinding()

        /** Slides. */
        var slides: MutableList<HomePage> = mutableListOf()

        /** The product shown from a point of a slide's photo, null when none is. */
        @Transient
        var furniture: Furniture? = null
    }

    /** One shortcut button. */
    class ButtonBinding : Serializable {
        /** How this button works. */
        lateinit var bindingType: ButtonBindingType

        /** A single catalog. */
        var catalog: Catalog? = null

        /** Binding static text. */
        var label: String = ""

        /** Set category. */
        var category: Category? = null

        /** Set company. */
        var company: Company? = null

        /**
         * Every new binding starts INVISIBLE with no target and an empty label, so the lateinit
         * bindingType is set before it can be read.
         */
        init {
            reset()
        }

        /**
         * Copies the binding values of another button.
         *
         * @param origin a [ButtonBinding] to duplicate
         */
        fun copyFrom(origin: ButtonBinding) {
            // Every field is then overwritten from origin. Category, catalog and company are
            // shared references, not deep copies, so changes to those objects show in both
            // bindings.
            reset()
            bindingType = origin.bindingType
            category = origin.category
            catalog = origin.catalog
            company = origin.company
            label = origin.label
        }

        /** Reset. */
        fun reset() {
            // INVISIBLE with null targets and an empty label is the default button state. Both
            // init and copyFrom rely on it.
            bindingType = ButtonBindingType.INVISIBLE
            category = null
            catalog = null
            company = null
            label = ""
        }
    }

    /** Which look the whole home page will have. */
    enum class HomePageStyle {
        CLASSIC,
        BOBOCHIC,
        LUIS_SILVA,
        MAISONS_DU_MONDE,
        MECAZZA,
        ROCHE_BOBOIS,
        STRESSLESS,
    }

    /** The possible actions a button could do. */
    enum class ButtonBindingType {
        BOUND_CATEGORY,
        CATALOGS,
        INVISIBLE,
        MAIN_CATEGORIES,
        SLIDES,
        SPRINGBOARD,
    }
}
