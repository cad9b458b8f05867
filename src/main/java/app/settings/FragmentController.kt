package app.settings

import com.badlogic.gdx.backends.android.AndroidFragmentApplication

/** Common controller parts. */
interface FragmentController :
    BaseController,
    AndroidFragmentApplication.Callbacks
