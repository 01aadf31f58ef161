/*
 * Drives the whole installer screen: it finds TVs on the local network or probes one typed
 * address, lets the user pick one, starts installs and lists, launches or removes apps on the
 * chosen TV. Work runs one job at a time, through runSearch or scanSubnet, which launch an
 * InstallFlow on lifecycleScope and store it in activeJob. While that job is held, new runs are
 * refused and setBusy disables the controls. The device list is kept in plain fields, and
 * renderDevices rebuilds every row from them after each change. handleEvent turns install results
 * into UI changes. onCreate must run first, because binding, installer and deviceSession are
 * lateinit and every other method uses them.
 */
package com.oblalor.tizeninstaller

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.oblalor.tizeninstaller.ui.AnimatedGradientTextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import databinding.MainBinding as ActivityMainBinding
import app.device.InstallResult as DeviceEvent
import app.device.Installed
import app.device.OAuthRequired
import app.device.ReplacementRequired
import app.device.TvApplication
import app.device.TvDevice
import holder.InstalledAppHolder
import app.distributor.Installer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import screen.AppActionClickListener
import app.flow.InstallClickListener
import app.flow.MainClickListener
import screen.ManualAddressEditorListener
import app.flow.InstallerProgressHandler as ProgressHandler
import app.flow.Status as StatusKind
import app.flow.InstallFlow
import app.flow.TvActionClickListener
import app.apps.TvApps as DeviceSession

class MainActivity : AppCompatActivity() {
    /**
     * Built by hand in onCreate rather than by an inflate helper, so every required view is
     * checked there.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var installer: Installer
    lateinit var deviceSession: DeviceSession
    /**
     * The TV the screen is working with. Its ip decides which row gets the selected background and
     * what install and app listing act on.
     */
    @JvmField var selectedTv: TvDevice? = null
    /**
     * Single-slot guard for background work. While it is non-null, runSearch and scanSubnet do
     * nothing, and the install button, TV toggles and apps refresh button stay disabled.
     */
    @JvmField var activeJob: Job? = null
    /**
     * Apps last fetched by listApps. They are only valid for the TV whose ip is in appsTvIp, and
     * renderDevices checks both before showing them.
     */
    var loadedApps: List<TvApplication>? = null
    var appsTvIp: String? = null
    /**
     * Ip of the row whose apps panel is open. renderDevices opens it only when that device is also
     * ready.
     */
    @JvmField var expandedTvIp: String? = null
    var loadingApps: Boolean = false
    @JvmField var appsError: String? = null
    /**
     * Row order in renderDevices follows this list, and setBusy pairs tvButtons with it by index.
     */
    var devices: List<TvDevice> = emptyList()
    /**
     * Refilled by renderDevices with the refresh, launch and uninstall buttons of the open panel,
     * so setBusy can toggle them as a group.
     */
    val appButtons = mutableListOf<MaterialButton>()
    val tvButtons = mutableListOf<MaterialButton>()

    /**
     * Worked masks: mask 0 keeps both arguments; mask 2 forces showProgress to false; mask 6 also
     * replaces progress with an empty callback. The reporter is always passed through.
     */
    companion object {
        /** runSearch for Java callers: a set bit 2 or 4 of [mask] takes that parameter's default. */
        @JvmStatic
        fun runSearch(
            activity: MainActivity, message: String, showProgress: Boolean, progress: ((String) -> Any?)?,
            reporter: suspend () -> Unit, mask: Int
        ) = activity.runSearch(message, mask and 2 == 0 && showProgress, progress.takeIf { mask and 4 == 0 } ?: {}, reporter)
    }

    /**
     * Starts one background job: it marks the UI busy, shows message as a working status,
     * optionally resets the progress bar, then runs reporter inside an InstallFlow that receives
     * progress text through the progress callback.
     */
    fun runSearch(
        message: String,
        showProgress: Boolean = false,
        progress: (String) -> Any? = {},
        reporter: suspend () -> Unit
    ) {
        // A call made while another job is held is dropped without any feedback. Nothing in this
        // method clears activeJob again.
        if (activeJob == null) {
            setBusy(true)
            setStatus(message, StatusKind.WORKING)
            binding.progressIndicator.visibility = if (showProgress) View.VISIBLE else View.GONE
            // The bar is reset to zero without animation, so a value left from an earlier run does
            // not show.
            if (showProgress) {
                binding.progressIndicator.setProgressCompat(0, false)
            }
            activeJob = lifecycleScope.launch {
                InstallFlow(reporter, { progress(it) }, this@MainActivity).run()
            }
        }
    }

    /**
     * A full network search: the list is emptied but the typed address is kept, the search stage
     * is shown, and progress goes to handler variant 1.
     */
    fun start() {
        clearDevices(true)
        showStage(R.string.stage_search_title, R.string.stage_search_subtitle)
        runSearch(
            "Ищем Samsung TV в локальной сети",
            progress = ProgressHandler(this, 1)
        ) {
            // The found TVs replace the whole list, so TVs from an earlier search or probe are
            // dropped.
            devices = installer.findTvs()
            renderDevices()
        }
    }

    /**
     * Makes tv the current TV. fillName copies its ip into the address field, which is used when
     * the TV came from a manual probe.
     */
    fun selectTv(tv: TvDevice, fillName: Boolean) {
        val previous = selectedTv
        // With no earlier selection, previous?.ip is null and differs from any ip, so the first
        // selection always resets the apps state.
        val selectionChanged = previous?.ip != tv.ip
        if (selectionChanged) {
            loadedApps = null
            appsTvIp = null
            expandedTvIp = null
            loadingApps = false
            appsError = null
            appButtons.clear()
        }
        // A probed TV that was not part of the search result is appended, so it gets a row and a
        // toggle button.
        if (devices.none { it.ip == tv.ip }) {
            devices = devices + tv
        }
        selectedTv = tv
        binding.addressLayout.setError(null)
        if (fillName) {
            binding.addressInput.setText(tv.ip)
        }
        renderDevices()
        showStage(R.string.stage_select_title, R.string.stage_select_subtitle)
        // Only set when the TV reports a setup issue; otherwise the message view keeps whatever
        // text it already had.
        tv.setupIssue?.let { binding.deviceMessage.setText(it) }
        // Install needs both a ready TV and no running job. This matches the rule setBusy applies.
        binding.installButton.isEnabled = tv.ready && activeJob == null
    }

    /**
     * enabled=true locks the screen for a running job and keeps the display on. enabled=false
     * unlocks it, but the install button and TV toggles come back only for ready devices.
     */
    fun setBusy(enabled: Boolean) {
        binding.root.keepScreenOn = enabled
        val interactive = !enabled
        binding.scanButton.isEnabled = interactive
        binding.checkButton.isEnabled = interactive
        binding.addressInput.isEnabled = interactive
        binding.helpButton.isEnabled = interactive
        binding.installButton.isEnabled = !enabled && selectedTv?.ready == true
        binding.refreshButton.isEnabled = interactive
        // Pairing by index relies on renderDevices adding exactly one toggle per device, in list
        // order. A button with no matching device stays disabled.
        tvButtons.forEachIndexed { index, button ->
            button.isEnabled = !enabled && devices.getOrNull(index)?.ready == true
        }
        appButtons.forEach { button -> button.isEnabled = interactive }
    }

    /**
     * The text and the dot share one color, taken from the status kind's color resource.
     */
    fun setStatus(text: String, kind: StatusKind) {
        binding.statusText.text = text
        val color = getColor(kind.colorRes)
        binding.statusText.setTextColor(color)
        binding.statusDot.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * Looks up each view by id and throws a NullPointerException naming the missing resource, so a
     * layout without a required view fails at startup and not on first use.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        val authButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.auth_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.auth_button))
        val checkButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.check_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.check_button))
        val deviceList = ViewBindings.findChildViewById<LinearLayout>(view, R.id.device_list)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.device_list))
        val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.header_subtitle)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.header_subtitle))
        val title = ViewBindings.findChildViewById<AnimatedGradientTextView>(view, R.id.header_title)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.header_title))
        val helpButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.help_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.help_button))
        val installButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.install_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.install_button))
        val installHint = ViewBindings.findChildViewById<TextView>(view, R.id.install_hint)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.install_hint))
        val detailsButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.install_hint_details)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.install_hint_details))
        val deviceMessage = ViewBindings.findChildViewById<TextView>(view, R.id.message)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.message))
        val progressIndicator = ViewBindings.findChildViewById<LinearProgressIndicator>(view, R.id.progress_indicator)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progress_indicator))
        val refreshButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.refresh_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.refresh_button))
        val scanButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.scan_button)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scan_button))
        // The scroll view is only checked for presence and is not kept in the binding.
        ViewBindings.findChildViewById<NestedScrollView>(view, R.id.scroll)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scroll))
        val statusText = ViewBindings.findChildViewById<TextView>(view, R.id.status)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.status))
        val statusDot = ViewBindings.findChildViewById<View>(view, R.id.status_dot)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.status_dot))
        val addressInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.tv_address_input)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_address_input))
        val addressLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.tv_address_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_address_layout))
        // The layout's root must be a FrameLayout, or this cast throws.
        val root = view as FrameLayout
        binding = ActivityMainBinding(
            root, authButton, checkButton, deviceList, subtitle, title, helpButton,
            installButton, installHint, detailsButton, deviceMessage, progressIndicator,
            refreshButton, scanButton, statusText, statusDot, addressInput, addressLayout
        )
        setContentView(root)
        // Progress handler variant 0 receives installer progress; search and probe use variants 1
        // and 2.
        installer = Installer(applicationContext, ProgressHandler(this, 0))
        // Must follow the installer, because the session is built from its connection.
        deviceSession = DeviceSession(installer.connection)
        // Each button shares the listener class and is told apart by the number passed in. The
        // apps refresh button in renderDevices uses 0.
        binding.scanButton.setOnClickListener(MainClickListener(this, 1))
        binding.checkButton.setOnClickListener(MainClickListener(this, 2))
        binding.installButton.setOnClickListener(MainClickListener(this, 3))
        binding.authButton.setOnClickListener(MainClickListener(this, 4))
        binding.refreshButton.setOnClickListener(MainClickListener(this, 5))
        binding.instructionsButton.setOnClickListener(MainClickListener(this, 6))
        binding.helpButton.setOnClickListener(MainClickListener(this, 7))
        binding.addressInput.setOnEditorActionListener(ManualAddressEditorListener(this))
        lifecycleScope.launch {
            // The automatic search only starts on a fresh launch. When the activity is recreated
            // from saved state, nothing is searched until the user asks.
            if (bundle == null) {
                start()
            }
        }
    }

    /**
     * The gradient animation stops on every destroy. The callback server is only shut down when
     * the activity is really finishing, not when it is just being recreated.
     */
    override fun onDestroy() {
        binding.title.setGradientAnimating(false)
        if (isFinishing) {
            val server = installer.callbackServer
            server.cancelled = true
            // The socket may be null and closing it may throw; runCatching ignores either failure
            // so destruction goes on.
            runCatching { server.serverSocket?.close() }
        }
        super.onDestroy()
    }

    /**
     * Resets the device list, the selection and all apps-panel state, then renders the now empty
     * list. keepAddress=false also empties the address field.
     */
    fun clearDevices(keepAddress: Boolean) {
        selectedTv = null
        devices = emptyList()
        renderDevices()
        binding.installButton.isEnabled = false
        loadedApps = null
        appsTvIp = null
        expandedTvIp = null
        loadingApps = false
        appsError = null
        appButtons.clear()
        if (!keepAddress) {
            binding.addressInput.text?.clear()
        }
    }

    /**
     * Acts on one install result. It is suspend because the OAuth branch waits for a second
     * install attempt and then handles that result by calling itself.
     */
    suspend fun handleEvent(event: DeviceEvent) {
        when (event) {
            is Installed -> {
                // The entry with the same ip is replaced by the fresh device. If the list was
                // empty, the list becomes just this device. If the list was non-empty with no
                // match, nothing is added here, but selectTv then appends it.
                devices = devices.map { device -> if (device.ip == event.device.ip) event.device else device }
                    .ifEmpty { listOf(event.device) }
                selectTv(event.device, fillName = false)
                binding.title.setGradientAnimating(false)
                binding.title.setText(R.string.stage_installed_title)
                binding.subtitle.visibility = View.VISIBLE
                binding.subtitle.text = "OblaLor установлен и запущен на ${event.device.name}."
                binding.helpButton.visibility = View.GONE
                setStatus("OblaLor установлен и запущен", StatusKind.SUCCESS)
            }

            is OAuthRequired -> {
                // The auth button is shown only while the certificate install runs off the main
                // thread. finally hides it again even if that install throws.
                binding.authButton.visibility = View.VISIBLE
                val certificateEvent = try {
                    withContext(Dispatchers.IO) {
                        installer.installWithCertificate(event.duid, event.device.ip)
                    }
                } finally {
                    binding.authButton.visibility = View.GONE
                }
                // The follow-up result may itself be any of these events, so it goes through the
                // same handling.
                handleEvent(certificateEvent)
            }

            is ReplacementRequired -> {
                // The job is released and the controls unlocked before the dialog opens, so the
                // confirm button can start new work. Cancel only closes the dialog.
                activeJob = null
                setBusy(false)
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.replace_title)
                    .setMessage(R.string.replace_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(
                        "Удалить и установить",
                        InstallClickListener(this, 0)
                    )
                    .create()
                    .show()
            }
        }
    }

    /**
     * Loads the app list of the selected TV into its open panel. The name does not match: no
     * subnet is scanned here. It works only for a ready TV with no job running.
     */
    fun scanSubnet(forceRefresh: Boolean) {
        val device = selectedTv
        if (device != null && device.ready && activeJob == null) {
            val selectedIp = device.ip
            // Cache hit: the same TV already has a loaded list, so the list is only redrawn.
            // forceRefresh=true, as from the refresh button, skips this check.
            if (!forceRefresh && selectedIp == appsTvIp && loadedApps != null) {
                renderDevices()
                return
            }

            // The loading flag is set and the list drawn before the job starts, so the open panel
            // shows its spinner right away.
            loadingApps = true
            appsError = null
            renderDevices()
            setBusy(true)
            setStatus("Получаем список приложений с " + device.name, StatusKind.WORKING)
            activeJob = lifecycleScope.launch {
                // appsTvIp is set only after listApps returns, so a failed load leaves the apps
                // tied to no TV, and the error text stored by the second callback is shown
                // instead.
                InstallFlow({
                    loadedApps = installer.listApps(selectedIp)
                    appsTvIp = selectedIp
                }, { appsError = it }, this@MainActivity).run()
                // Runs after the flow finishes, whether the load worked or failed, so the spinner
                // is always replaced by the list or the error.
                loadingApps = false
                renderDevices()
            }
        }
    }

    /**
     * Validates the typed address as a private IPv4 address and, if it passes, probes that single
     * TV. Every rejection shows the same invalid-address status and starts nothing.
     */
    fun checkManualAddress() {
        val manualAddress = binding.addressInput.text?.toString()?.trim() ?: ""
        binding.addressLayout.setError(null)
        val parts = manualAddress.split('.')
        // Examples: "192.168.1" has 3 parts and "192.168.1.5.6" has 5, so both fail here.
        if (parts.size != 4) {
            setStatus(getString(R.string.invalid_address), StatusKind.ERROR)
            return
        }

        val octets = parts.map { part ->
            part.toIntOrNull() ?: run {
                setStatus(getString(R.string.invalid_address), StatusKind.ERROR)
                // map is inline, so this return leaves checkManualAddress itself as soon as one
                // part is not a number, e.g. "192.168.a.5".
                return
            }
        }
        if (octets.any { octet -> octet !in 0..255 }) {
            setStatus(getString(R.string.invalid_address), StatusKind.ERROR)
            return
        }

        // Only addresses from the private IPv4 ranges are accepted
        val first = octets[0]
        val second = octets[1]
        val isPrivate = first == 10 ||
            (first == 172 && second in 16..31) ||
            (first == 192 && second == 168)
        if (!isPrivate) {
            setStatus(getString(R.string.invalid_address), StatusKind.ERROR)
            return
        }

        // The keyboard is hidden before the lengthy probe, so it does not cover the status area.
        binding.addressInput.clearFocus()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(binding.addressInput.windowToken, 0)
        clearDevices(true)
        // The trimmed address is written back, so the field shows exactly what is probed.
        binding.addressInput.setText(manualAddress)
        showStage(R.string.stage_search_title, R.string.stage_search_subtitle)
        runSearch(
            "Проверяем телевизор " + manualAddress,
            progress = ProgressHandler(this, 2)
        ) {
            // The probed TV is selected even when it is not ready; selectTv then leaves install
            // disabled and shows any setup issue.
            selectTv(installer.probeTv(manualAddress), true)
        }
    }

    /**
     * Throws away and rebuilds every row, and refills tvButtons and appButtons, so after any state
     * change the buttons listed always belong to the current views. The open panel's content is
     * decided by loadingApps, appsError and the cached apps.
     */
    fun renderDevices() {
        binding.deviceList.removeAllViews()
        // An empty device list hides the whole container instead of showing an empty box.
        binding.deviceList.isGone = devices.isEmpty()
        tvButtons.clear()
        appButtons.clear()
        devices.forEach { device ->
            val row = layoutInflater.inflate(R.layout.item_tv, binding.deviceList, false)
            val apps = ViewBindings.findChildViewById<LinearLayout>(row, R.id.apps_list)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.apps_list))
            val appsMessage = ViewBindings.findChildViewById<TextView>(row, R.id.apps_message)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.apps_message))
            val appsPanel = ViewBindings.findChildViewById<LinearLayout>(row, R.id.apps_panel)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.apps_panel))
            val appsProgress = ViewBindings.findChildViewById<ProgressBar>(row, R.id.apps_progress)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.apps_progress))
            val appsRefresh = ViewBindings.findChildViewById<MaterialButton>(row, R.id.apps_refresh)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.apps_refresh))
            val appsTitle = ViewBindings.findChildViewById<TextView>(row, R.id.apps_title)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.apps_title))
            val appsToggle = ViewBindings.findChildViewById<MaterialButton>(row, R.id.apps_toggle)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.apps_toggle))
            val details = ViewBindings.findChildViewById<TextView>(row, R.id.device_details)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.device_details))
            val header = ViewBindings.findChildViewById<LinearLayout>(row, R.id.device_header)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.device_header))
            val name = ViewBindings.findChildViewById<TextView>(row, R.id.device_name)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.device_name))
            val status = ViewBindings.findChildViewById<TextView>(row, R.id.device_status)
                ?: throw NullPointerException("Missing required view with ID: " + row.resources.getResourceName(R.id.device_status))
            val root = row as LinearLayout
            val selected = selectedTv?.ip == device.ip
            // A panel stays closed for a TV that is not ready, even if expandedTvIp points at it.
            val expanded = expandedTvIp == device.ip && device.ready
            root.setBackgroundResource(if (selected) R.drawable.bg_tv_row_selected else R.drawable.bg_tv_row)
            name.text = device.name
            // A platform version is shown with a prefix; without one, the raw os value is used,
            // and if both are null the part is left out of the details.
            val version = device.platformVersion
                ?.let { "Tizen $it" }
                ?: device.os
            // A word joiner after each dot keeps the address from wrapping inside an octet
            val hostPc = device.developerIp?.let { host ->
                buildString {
                    append("Host\u00a0PC:\u00a0")
                    for (char in host) {
                        append(char)
                        if (char == '.') {
                            append('\u2060')
                        }
                    }
                }
            }
            // Null parts are dropped before joining, so no doubled separators appear.
            details.text = listOfNotNull(device.ip, version, device.model, hostPc)
                .joinToString(" • ")
            // The first matching case wins. A null hostIpMatches or developerMode does not count
            // as false, so such a device falls to the later checks. Example: not ready, host match
            // unknown, developer mode off gives the dev-mode-off label in the error color.
            val (label, color) = when {
                device.ready -> R.string.device_ready to R.color.status_ready
                device.hostIpMatches == false -> R.string.device_wrong_host to R.color.status_warning
                device.developerMode == false -> R.string.device_dev_mode_off to R.color.status_error
                !device.sdbOpen -> R.string.device_sdb_closed to R.color.status_error
                else -> R.string.device_not_ready to R.color.status_warning
            }
            status.setText(label)
            status.setTextColor(getColor(color))
            appsToggle.isEnabled = device.ready && activeJob == null
            appsToggle.setIconResource(
                if (expanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down
            )
            val accent = getColor(
                when {
                    !device.ready -> R.color.text_muted
                    expanded -> R.color.accent_open
                    else -> R.color.text_primary
                }
            )
            appsToggle.setTextColor(accent)
            appsToggle.iconTint = ColorStateList.valueOf(accent)
            // The greyed look of a TV that is not ready adds to the disabled state set above.
            appsToggle.alpha = if (device.ready) 1f else 0.48f
            appsPanel.visibility = if (expanded) View.VISIBLE else View.GONE
            // Both listeners take the same device and are told apart by the number: 0 for the row
            // header and 1 for the apps toggle.
            header.setOnClickListener(
                TvActionClickListener(this, device, 0)
            )
            appsToggle.setOnClickListener(
                TvActionClickListener(this, device, 1)
            )
            // Exactly one toggle is added per device, in list order, which is the index pairing
            // setBusy depends on.
            tvButtons += appsToggle
            if (expanded) {
                appsRefresh.setOnClickListener(MainClickListener(this, 0))
                appsRefresh.isEnabled = activeJob == null
                appButtons += appsRefresh
                // Branch order matters: a running load beats a stored error, which beats cached
                // apps. So a stale error never hides a new spinner.
                when {
                    loadingApps -> {
                        appsTitle.setText(R.string.apps_loading)
                        appsProgress.visibility = View.VISIBLE
                        appsMessage.visibility = View.GONE
                        apps.removeAllViews()
                    }
                    appsError != null -> {
                        appsTitle.setText(R.string.apps_unavailable)
                        appsProgress.visibility = View.GONE
                        appsMessage.visibility = View.VISIBLE
                        appsMessage.text = appsError
                        apps.removeAllViews()
                    }
                    // The ip check keeps a list cached for one TV from showing in another TV's
                    // open panel.
                    appsTvIp == device.ip && loadedApps != null -> {
                        // orEmpty is needed because loadedApps is a mutable property and the null
                        // check above does not carry over to it.
                        val installedApps = loadedApps.orEmpty()
                        appsProgress.visibility = View.GONE
                        appsTitle.text = getString(R.string.apps_count, installedApps.size)
                        apps.removeAllViews()
                        appsMessage.visibility = if (installedApps.isEmpty()) View.VISIBLE else View.GONE
                        if (installedApps.isEmpty()) appsMessage.setText(R.string.apps_empty)
                        installedApps.forEach { installedApp ->
                            val itemView = layoutInflater.inflate(
                                R.layout.item_app,
                                apps,
                                false
                            )
                            val meta = ViewBindings.findChildViewById<TextView>(itemView, R.id.app_item_meta)
                                ?: throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(R.id.app_item_meta))
                            val name = ViewBindings.findChildViewById<TextView>(itemView, R.id.app_item_name)
                                ?: throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(R.id.app_item_name))
                            val launch = ViewBindings.findChildViewById<MaterialButton>(itemView, R.id.launch_button)
                                ?: throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(R.id.launch_button))
                            val delete = ViewBindings.findChildViewById<MaterialButton>(itemView, R.id.uninstall_button)
                                ?: throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(R.id.uninstall_button))
                            val item = itemView as LinearLayout
                            val holder = InstalledAppHolder(item, meta, name, launch, delete)
                            name.text = installedApp.name
                            // Example: type "USER", version "1.2" and id "abc" give the user tag,
                            // "v1.2" and "abc" joined by bullets. Any other type gives no tag, and
                            // a null version is left out.
                            val tags = listOfNotNull(
                                installedApp.type?.takeIf { type -> type.equals("user", ignoreCase = true) }?.let { getString(R.string.user_app_tag) },
                                installedApp.version?.let { version -> "v$version" },
                                installedApp.id
                            )
                            meta.text = tags.joinToString(" • ")
                            launch.visibility = View.VISIBLE
                            // The uninstall button is hidden for apps that cannot be removed, but
                            // it still joins appButtons below.
                            delete.visibility = if (installedApp.canUninstall) View.VISIBLE else View.GONE
                            launch.contentDescription = getString(R.string.launch_action_desc, installedApp.name)
                            delete.contentDescription = getString(R.string.uninstall_action_desc, installedApp.name)
                            // Launch and uninstall use the same listener class, told apart by 0
                            // and 1, and both get the holder with the item's views.
                            launch.setOnClickListener(
                                AppActionClickListener(this, installedApp, holder, 0)
                            )
                            delete.setOnClickListener(
                                AppActionClickListener(this, installedApp, holder, 1)
                            )
                            appButtons += launch
                            appButtons += delete
                            apps.addView(item)
                        }
                    }
                    else -> {
                        // Reached when the panel is open but nothing is loading, there is no
                        // error, and there is no list for this TV, e.g. before the first load.
                        appsTitle.setText(R.string.apps_unavailable)
                        appsProgress.visibility = View.GONE
                        appsMessage.visibility = View.VISIBLE
                        appsMessage.setText(R.string.apps_unavailable)
                        apps.removeAllViews()
                    }
                }
            }
            binding.deviceList.addView(root)
        }
    }

    /**
     * The stage is recognised by comparing titleRes with known resources. Only the search stage
     * animates the title, the search and select stages hide the subtitle, and only the
     * direct-server stage shows the help button.
     */
    fun showStage(titleRes: Int, subtitleRes: Int) {
        val loading = titleRes == R.string.stage_search_title
        val body = titleRes == R.string.stage_select_title
        binding.title.setText(titleRes)
        binding.title.setGradientAnimating(loading)
        binding.subtitle.setText(subtitleRes)
        binding.subtitle.visibility = if (loading || body) View.GONE else View.VISIBLE
        binding.helpButton.visibility = if (titleRes == R.string.stage_direct_server) View.VISIBLE else View.GONE
    }
}
