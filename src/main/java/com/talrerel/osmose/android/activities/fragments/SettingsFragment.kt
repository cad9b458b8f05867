package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.fragment.app.Fragment
import app.chooser.controller.ModeSpinnerListener
import app.chooser.controller.SettingsControllerImpl
import app.configuration.chooser.ConfiguratorControllerImpl
import app.configurator.toolbox.target.ConfiguratorUI
import app.main.ui.MainFragment
import app.settings.BaseController.ControllerInstanceKey
import com.talrerel.common.android.settings.LocalSettings
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * The settings panel: the 3D mode (the catalogues' own, AR or the 3D viewer), antialiasing, the
 * store mode and the crash reports; in the configurator, it also opens the tools panel. Each
 * setting is stored by [SettingsControllerImpl] where the code that uses it reads it back.
 */
class SettingsFragment : Fragment() {

    private var controller: SettingsControllerImpl? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val settings = SettingsControllerImpl(requireActivity() as BaseActivity).also { controller = it }
        val arAvailable = LocalSettings.getBoolean(requireContext(), "IS_AR_CORE_AVAILABLE")
        view.findViewById<Spinner>(R.id.settings_mode_3d).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.settings_modes_3d))
            setSelection(positionOf(MainFragment.mode()), false)
            onItemSelectedListener = ModeSpinnerListener(settings, arAvailable)
        }
        bindSwitch(view, R.id.settings_antialias, settings.isAntialiasEnabled(), settings::setAntialiasEnabled)
        bindSwitch(view, R.id.settings_store_mode, settings.isStoreModeEnabled(), settings::setStoreModeEnabled)
        bindSwitch(view, R.id.settings_crash_reports, settings.isCrashReportingEnabled(), settings::setCrashReportingEnabled)
        val tools = view.findViewById<View>(R.id.settings_tools)
        // The tools panel opens from the configurator's settings only.
        if (requireArguments().getSerializable(ORIGIN) == ControllerInstanceKey.SETTINGS_IN_VISUALIZATION) {
            tools.setOnClickListener {
                ConfiguratorControllerImpl.instance.ui.toggleToolbox(ConfiguratorUI.Toolbox.RALRALIX_TOOLS)
            }
        } else {
            tools.visibility = View.GONE
        }
        return view
    }

    override fun onDestroyView() {
        controller?.ready = false
        controller = null
        super.onDestroyView()
    }

    private fun bindSwitch(view: View, id: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
        view.findViewById<CompoundButton>(id).apply {
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
        }
    }

    /** The spinner's position of [mode]: the inverse of [ModeSpinnerListener]'s. */
    private fun positionOf(mode: Mode3d): Int = when (mode) {
        Mode3d.AR -> 1
        Mode3d.VIEWER -> 2
        else -> 0
    }

    companion object {
        private const val ORIGIN = "ORIGIN"

        /** A settings panel shown from [origin]; [extras] go with its arguments. */
        @JvmStatic
        fun newInstance(origin: ControllerInstanceKey, extras: Bundle?): SettingsFragment =
            SettingsFragment().apply {
                arguments = Bundle(extras ?: Bundle()).apply { putSerializable(ORIGIN, origin) }
            }
    }
}
