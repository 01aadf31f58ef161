/*
 * Click handler for a TV row in the device list, bound to one TvDevice. Kind 0 selects the device
 * and sets a success or error status from its ready flag and setupIssue. Any other kind toggles
 * the row's expanded state on MainActivity and starts a rescan, but only for a ready device while
 * no job runs.
 */
package app.flow;

import android.view.View;

import app.device.TvDevice;

import com.oblalor.tizeninstaller.MainActivity;

import runtime.Checks;

public final class TvActionClickListener implements View.OnClickListener {

    public final int kind;

    public final MainActivity activity;
    
    public final TvDevice device;
    
    public TvActionClickListener(
            MainActivity activity,
            TvDevice device,
            int kind
    ) {
        this.kind = kind;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:

                activity.selectTv(
                        device,
                        false
                );

                // A ready device gets "TV is ready for installation" as SUCCESS. Otherwise its
                // setupIssue is shown as ERROR, or a fallback saying the TV was found but
                // Developer Mode is not ready.
                if (device.ready) {
                    activity.setStatus(
                            "Телевизор готов к установке",
                            Status.SUCCESS
                    );
                } else {
                    String setupIssue = device.setupIssue;
                    if (setupIssue == null)
                        setupIssue = "Телевизор найден, но Developer Mode не готов.";

                    activity.setStatus(
                            setupIssue,
                            Status.ERROR
                    );
                }
                break;

            default:
                if ((!device.ready) || (activity.activeJob != null))
                    break;

                // A second click on the device being installed clears the selection.
                if (Checks.areEqual(activity.expandedTvIp, device.ip)) {
                    activity.expandedTvIp = null;
                    activity.renderDevices();
                    break;
                }

                TvDevice selectedDevice = activity.selectedTv;
                // Selection changes only when a different IP is clicked, so an already selected
                // device is not selected again.
                if (
                        !Checks.areEqual(
                                (selectedDevice != null ?
                                        selectedDevice.ip : null),
                                        device.ip)
                ) {
                    activity.selectTv(device, false);
                }

                // expandedTvIp and appsError are set before renderDevices, so the
                // rebuilt list reflects them. Apps load after that.
                activity.expandedTvIp = device.ip;
                activity.appsError = null;
                activity.renderDevices();
                activity.scanSubnet(false);

                break;
        }
    }
}
