/*
 * Shows one homepage slide: a full photo loaded with Glide, with a row or column of shortcut views
 * laid over it that report clicks to the HomeController. newInstance stores the homepage id in the
 * arguments, the lazy homePage reads it back from the data layer, and onAttach fetches the
 * controller that onDetach clears again. onCreateView binds the SlideView. Only when the homepage
 * and controller exist and the photo has a URL does it place the shortcut container by the
 * controller's homepage style and fill it with one getShortcutView result per shortcut.
 * getShortcutView picks each item's layout and size from the same style.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController
import app.settings.HomeController
import app.settings.HomeController.HomePageStyle
import app.sender.ColorResolver
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.datalayer.cache.DataLayers
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import app.core.common.PhotoStyle
import java.util.HashMap

class SlideHomepageFragment : BaseFragment<SlideHomepageFragment.SlideView>() {
    companion object {
        /**
         * Shared options for the main photo: center crop, loaded at 75% of the target size, with
         * an error placeholder if the load fails.
         */
        private val photoGlideOptions = AppHelpers.photoOptions(PhotoStyle.CENTER_CROP).sizeMultiplier(0.75f).error(R.drawable.placeholder_photo_error)
        /**
         * Filled in init with one entry per PhotoStyle value, so the non-null lookup in
         * getShortcutView finds an entry for any style a shortcut reports.
         */
        private val glideOptionsByStyle = HashMap<PhotoStyle, RequestOptions>()

        init {
            for (type in PhotoStyle.values()) {
                glideOptionsByStyle[type] = AppHelpers.photoOptions(type).apply(ColorResolver.defaultRequestOption)
            }
        }

        /**
         * The id travels in the arguments Bundle, so a fragment recreated by the system still
         * finds it; the lazy homePage reads it under the same key.
         */
        fun newInstance(idHomePage: Long): SlideHomepageFragment {
            val fragment = SlideHomepageFragment()

            val arguments = Bundle()
            arguments.putLong(ARGUMENT_HOMEPAGE_KEY, idHomePage)
            fragment.arguments = arguments

            return fragment
        }

        private const val ARGUMENT_HOMEPAGE_KEY = "HOMEPAGE_KEY"
    }

    /**
     * Resolved once, on first access, and null when the data layer has no homepage with that id.
     * requireArguments throws if the fragment was built without newInstance.
     */
    private val homePage: HomePage? by lazy {
        DataLayers.homePages().find(requireArguments().getLong(ARGUMENT_HOMEPAGE_KEY))
    }

    /**
     * Set in onAttach and cleared in onDetach; ShortcutClickListener reads it at click time, so
     * clicks after detach do nothing.
     */
    var controller: HomeController? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = controllerProvider().getController(BaseController.ControllerInstanceKey.HOME) as HomeController

        if (controller == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement HomeController")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_homepage, container, false)
        bindViews(view, savedInstanceState)
        // Every early return below leaves the photo blank and the shortcut container empty.
        content {
            photo.reset()
            val homePage = this@SlideHomepageFragment.homePage ?: run {
                photo.setImageBitmap(null)
                return@content
            }
            val controller = controller ?: run {
                photo.setImageBitmap(null)
                return@content
            }
            val homePagePhoto = homePage.photo()
            // Shortcuts are built only inside this branch, so a homepage whose photo has no URL
            // shows neither photo nor shortcuts.
            if (homePagePhoto?.url() != null) {
                photo.setBackgroundResource(R.color.background)
                // thumbnail(0.1f) first shows a copy at 10% of the size while the full image
                // loads.
                photo.set(
                    Glide.with(context)
                        .load(homePagePhoto.asDocument())
                        .apply(photoGlideOptions)
                        .thumbnail(0.1f)
                        .listener(PhotoRequestListener(photo))
                )

                photo.setOnClickListener(PhotoClickListener(this@SlideHomepageFragment))

                // By default the container is centered on the point where the two guidelines
                // cross, because both its horizontal sides are tied to the vertical guide and both
                // its vertical sides to the horizontal guide.
                val params = shortcutContainer.layoutParams as ConstraintLayout.LayoutParams

                params.startToStart = shortcutsVerticalGuide.id
                params.endToEnd = shortcutsVerticalGuide.id
                params.topToTop = shortcutsHorizontalGuide.id
                params.bottomToBottom = shortcutsHorizontalGuide.id

                // Each branch of the when must assign all seven values exactly once, and the
                // compiler checks this, so a new style branch cannot leave one unset.
                val layoutWidth: Int
                val layoutHeight: Int
                val orientation: Int
                val layoutWeight: Int
                val guidePercentHorizontal: Float
                val topPadding: Int
                val bottomPadding: Int

                // The shortcut row layout depends on the homepage style
                when (controller.getHomePageStyle()) {
                    HomePageStyle.STRESSLESS -> {
                        topPadding = 0
                        bottomPadding = 0
                        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT
                        layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT
                        orientation = LinearLayout.HORIZONTAL
                        // weightSum equals the shortcut count, e.g. 4 shortcuts give a sum of 4.
                        layoutWeight = homePage.getShortcuts().size
                        guidePercentHorizontal = 0.60f

                    }
                    HomePageStyle.BOBOCHIC -> {
                        topPadding = 0
                        bottomPadding = 0
                        layoutWidth = LinearLayout.LayoutParams.WRAP_CONTENT
                        layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT
                        orientation = LinearLayout.HORIZONTAL
                        // A weightSum of -1 is not positive, so LinearLayout falls back to the sum
                        // of its children's own weights.
                        layoutWeight = -1
                        guidePercentHorizontal = 0.38f

                    }
                    HomePageStyle.MECAZZA -> {
                        topPadding = 0
                        bottomPadding = 0
                        layoutWidth = LinearLayout.LayoutParams.WRAP_CONTENT
                        layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT
                        orientation = LinearLayout.HORIZONTAL
                        layoutWeight = -1
                        guidePercentHorizontal = 0.50f
                    }
                    HomePageStyle.LUIS_SILVA -> {
                        topPadding = 0
                        bottomPadding = 0
                        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT
                        layoutHeight = LinearLayout.LayoutParams.MATCH_PARENT
                        // Large screens get a horizontal row with a weight sum of 2; other screens
                        // get a vertical column with a weight sum of 3.
                        orientation = if (isLargeScreen) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL

                        layoutWeight = if (!isLargeScreen) 3 else 2
                        guidePercentHorizontal = 0.50f
                    }
                    HomePageStyle.ROCHE_BOBOIS -> {
                        topPadding = 0
                        bottomPadding = 0
                        layoutWidth = LinearLayout.LayoutParams.WRAP_CONTENT
                        layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT
                        orientation = LinearLayout.HORIZONTAL

                        layoutWeight = -1
                        guidePercentHorizontal = 0.57f
                    }
                    HomePageStyle.MAISONS_DU_MONDE -> {
                        // 80dp converted to pixels, e.g. 160 px at a density of 2.0.
                        topPadding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 80f, context.resources.displayMetrics
                        ).toInt()

                        bottomPadding = 0
                        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT
                        layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT
                        orientation = LinearLayout.VERTICAL

                        layoutWeight = -1
                        guidePercentHorizontal = 0.50f
                    }
                    else -> {
                        // 60dp of bottom padding on large screens, 40dp otherwise; top padding
                        // below is 40dp on smaller screens and 0 on large ones.
                        bottomPadding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (if (isLargeScreen) 60 else 40).toFloat(),
                            context.resources.displayMetrics
                        ).toInt()

                        topPadding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (if (!isLargeScreen) 40 else 0).toFloat(),
                            context.resources.displayMetrics
                        ).toInt()

                        // The container is released from the horizontal guide and pinned to the
                        // parent's bottom, so it sits at the foot of the slide, not centered on
                        // the guide.
                        params.topToTop = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT
                        layoutHeight = if (isLargeScreen) LinearLayout.LayoutParams.WRAP_CONTENT else
                            LinearLayout.LayoutParams.MATCH_PARENT
                        orientation = if (isLargeScreen) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                        layoutWeight = 3
                        guidePercentHorizontal = 0.50f
                    }
                }

                (shortcutsVerticalGuide.layoutParams as ConstraintLayout.LayoutParams).guidePercent = 0.5f
                (shortcutsHorizontalGuide.layoutParams as ConstraintLayout.LayoutParams).guidePercent =
                    guidePercentHorizontal
                // These changes write straight into the existing layout params objects without
                // calling setLayoutParams. They run in onCreateView, before the first layout pass,
                // which picks them up.
                shortcutContainer.orientation = orientation
                shortcutContainer.setPadding(0, topPadding, 0, bottomPadding)
                shortcutContainer.layoutParams.width = layoutWidth
                shortcutContainer.layoutParams.height = layoutHeight
                shortcutContainer.weightSum = layoutWeight.toFloat()

                val shortcuts = homePage.getShortcuts()
                // The index is passed along because the MAISONS_DU_MONDE style gives the first
                // shortcut a different layout from the rest.
                for (i in 0 until shortcuts.size) {
                    shortcutContainer.addView(
                        getShortcutView(
                            controller,
                            shortcuts[i],
                            inflater,
                            shortcutContainer,
                            i
                        )
                    )
                }
            } else {
                photo.setImageBitmap(null)
            }
        }

        return view
    }

    /**
     * Clearing the controller keeps the fragment from holding it after detach and turns later
     * shortcut clicks into no-ops.
     */
    override fun onDetach() {
        controller = null
        super.onDetach()
    }

    override fun createViewInternal(containerView: View): SlideView {
        return SlideView(containerView)
    }

    /**
     * Chooses item layout, width, height, optional photo height and bold title from the homepage
     * style, then fills photo, title and subtitle from the shortcut. A width or height of 0 leaves
     * that axis to LinearLayout's weight sharing, so the item only gets space there if its
     * inflated layout sets a weight.
     */
    private fun getShortcutView(
        finalController: HomeController,
        shortcut: HomePageShortcut,
        inflater: LayoutInflater,
        container: ViewGroup,
        i: Int
    ): View {
        val context = container.context
        val defaultscW: Int
        val defaultscH: Int

        val homePageShortcutLayout: Int
        var fontBold = false
        val shortcutPhotoHeight: Int?
        when (finalController.getHomePageStyle()) {
            HomePageStyle.MECAZZA -> {
                // Square item: 220dp per side on large screens, 180dp otherwise.
                defaultscW = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (if (isLargeScreen) 220 else 180).toFloat(),
                    context.resources.displayMetrics
                ).toInt()
                defaultscH = defaultscW
                shortcutPhotoHeight = null
                homePageShortcutLayout = R.layout.item_homepage_shortcut_image_only
            }
            HomePageStyle.BOBOCHIC -> {
                defaultscW = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (if (isLargeScreen) 400 else 280).toFloat(),
                    context.resources.displayMetrics
                ).toInt()
                // Half as tall as wide, e.g. 280dp at density 2.0 gives 560 px by 280 px.
                defaultscH = defaultscW / 2
                shortcutPhotoHeight = null
                homePageShortcutLayout = R.layout.item_homepage_shortcut_image_only
            }
            HomePageStyle.ROCHE_BOBOIS -> {
                defaultscW = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (if (isLargeScreen) 180 else 140).toFloat(),
                    context.resources.displayMetrics
                ).toInt()
                defaultscH = defaultscW
                shortcutPhotoHeight = null
                homePageShortcutLayout = R.layout.item_homepage_shortcut_image_only
            }
            HomePageStyle.LUIS_SILVA -> {
                // This branch keys off isLandscape, while the container's orientation for the same
                // style keys off isLargeScreen. The photo height is 150dp in portrait and 220dp in
                // landscape.
                shortcutPhotoHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (if (!isLandscape) 150 else 220).toFloat(),
                    context.resources.displayMetrics
                ).toInt()
                if (isLandscape) {
                    defaultscH = ViewGroup.LayoutParams.WRAP_CONTENT
                    defaultscW = 0
                } else {
                    defaultscW = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 280f, context.resources.displayMetrics
                    ).toInt()
                    defaultscH = 0
                }
                homePageShortcutLayout = R.layout.item_homepage_shortcut_luissilva
            }
            HomePageStyle.STRESSLESS -> {
                defaultscW = 0
                defaultscH = ViewGroup.LayoutParams.WRAP_CONTENT
                shortcutPhotoHeight = null
                homePageShortcutLayout = R.layout.item_homepage_shortcut_stressless
            }
            HomePageStyle.MAISONS_DU_MONDE -> {
                defaultscW = ViewGroup.LayoutParams.WRAP_CONTENT
                defaultscH = ViewGroup.LayoutParams.WRAP_CONTENT
                shortcutPhotoHeight = null
                // The first shortcut uses the big layout with a plain title; every later one uses
                // the small layout with an underlined title.
                if (i == 0) {
                    fontBold = false
                    homePageShortcutLayout = R.layout.item_homepage_shortcut_maisonsdumonde_big
                } else {
                    fontBold = true
                    homePageShortcutLayout = R.layout.item_homepage_shortcut_maisonsdumonde_small
                }
            }
            else -> {
                // In landscape, width 0 and height wrap_content; in portrait, the reverse.
                defaultscW = if (isLandscape) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
                defaultscH = if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                shortcutPhotoHeight = null
                homePageShortcutLayout = R.layout.item_homepage_shortcut
            }
        }

        // Inflating with the container as parent, without attaching, gives the view layout params
        // from the container. The two lines below need them, because without a parent they would
        // be null.
        val view = inflater.inflate(homePageShortcutLayout, container, false)
        view.layoutParams.height = defaultscH
        view.layoutParams.width = defaultscW
        // Item layouts differ by style, so any of these lookups can return null, and each use
        // below is guarded.
        val shortcutPhoto = view.findViewById<TalrerelImageView>(R.id.item_homepage_shortcut_photo)
        val shortcutTitle = view.findViewById<TextView>(R.id.item_homepage_shortcut_title)
        val shortcutSubtitle = view.findViewById<TextView>(R.id.item_homepage_shortcut_subtitle)
        val shortcutLayout = view.findViewById<View>(R.id.item_homepage_shortcut_layout)

        // A click on the inner layout (kind 0) or on the whole item (kind 1) ends in the same
        // controller call.
        if (shortcutLayout != null) {
            // A boolean resource can strip the item's background while keeping it clickable.
            if (!context.resources.getBoolean(R.bool.enable_home_shortcut_background)) {
                shortcutLayout.background = null
            }
            shortcutLayout.setOnClickListener(ShortcutClickListener(0, this, shortcut))
        } else {
            view.setOnClickListener(ShortcutClickListener(1, this, shortcut))
        }
        shortcutPhoto?.let {
            // Only the LUIS_SILVA style sets a photo height; the others keep the height from the
            // layout.
            if (shortcutPhotoHeight != null) {
                it.layoutParams.height = shortcutPhotoHeight
            }

            val photo = shortcut.photo()
            if (photo?.url() != null) {
                // Glide.with(this) ties this request to the fragment's lifecycle. The options come
                // from the shortcut's own photo style.
                it.set(
                    Glide.with(this)
                        .load(photo.asDocument())
                        .apply(glideOptionsByStyle[shortcut.getPhotoStyle()]!!)
                )
            } else {
                // With no photo URL, the image is cleared and the background color shows instead.
                it.setBackgroundColor(ColorResolver.getColor(context, R.color.background))
                it.setImageBitmap(null)
            }
        }
        shortcutTitle?.let {
            // A StringBuilder lets the bold case rewrite the title in place.
            val title = StringBuilder(shortcut.getTitle())
            // An empty title is hidden with GONE, so it takes no space in the item.
            if (title.isEmpty()) {
                it.visibility = View.GONE
            } else {
                if (fontBold) {
                    // The title is escaped and then wrapped in underline tags, so its own
                    // characters are not read as markup. For example, "A & B" becomes "<u>A &amp;
                    // B</u>", shown as an underlined "A & B".
                    title.replace(0, title.length, Html.escapeHtml(title)).insert(0, "<u>").append("</u>")
                }
                // HTML parsing is used only for the marked-up bold case; other titles are set as
                // plain text.
                it.text = if (fontBold) Html.fromHtml(title.toString(), Html.FROM_HTML_MODE_LEGACY) else title.toString()
            }
        }
        shortcutSubtitle?.let {
            val subtitle = shortcut.getSubtitle()
            // An empty subtitle is hidden with GONE, the same as the title.
            if (subtitle.isEmpty()) {
                it.visibility = View.GONE
            } else {
                it.text = subtitle
            }
        }
        return view
    }

    /**
     * Holds the four views that onCreateView reads. They are lateinit, so reading one before
     * bindViews has run throws.
     */
    class SlideView(containerView: View) : FragmentViewContent(containerView) {
        lateinit var photo: TalrerelImageView

        lateinit var shortcutContainer: LinearLayout

        lateinit var shortcutsHorizontalGuide: Guideline

        lateinit var shortcutsVerticalGuide: Guideline

        /**
         * Each lookup is cast to a concrete type, so a layout whose view under that id has another
         * type fails here with ClassCastException.
         */
        public override fun bindViews(savedInstanceState: Bundle?) {
            photo = findView(R.id.fragment_homepage_photo) as TalrerelImageView
            shortcutContainer = findView(R.id.fragment_homepage_shortcuts) as LinearLayout
            shortcutsHorizontalGuide =
                findView(R.id.fragment_homepage_shortcuts_horizontal_guide) as Guideline
            shortcutsVerticalGuide =
                findView(R.id.fragment_homepage_shortcuts_vertical_guide) as Guideline
        }
    }
}
