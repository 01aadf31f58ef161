package app.flow;

import android.view.View;

import app.device.TvDevice;

import com.oblalor.tizeninstaller.MainActivity;

import intrinsics.Checks;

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
    public void onClick(View V) {
        int f = MainActivity.DEFAULT_VALUE;

        MainActivity activity = this.activity;
        TvDevice device = this.device;
        switch (kind) {
            case 0:

                activity.selectDevice(
                        device,
                        false
                );

                // A null setupIssue falls back to a fixed message, so the status text is never
                // null.
                if (device.ready) {
                    activity.showStatus(
                            "Телевизор готов к установке",
                            StatusLevel.SUCCESS
                    );
                } else {
                    String setupIssue = device.setupIssue;
                    if (setupIssue == null)
                        setupIssue = "Телевизор найден, но Developer Mode не готов.";

                    activity.showStatus(
                            setupIssue,
                            StatusLevel.ERROR
                    );
                }
                break;

            default:
                activity.getClass();

                // Ignored while the device is not ready or another job is running. Devices are
                // matched by ip, not by identity.
                if ((!device.ready) || (activity.activeJob != null))
                    break;

                // A second click on the device being installed clears the selection.
                if (Checks.areEqual(activity.installingDeviceId, device.ip)) {
                    activity.installingDeviceId = null;
                    activity.rebuildDeviceList();
                    break;
                }

                TvDevice selectedDevice = activity.selectedDevice;
                // Selects only when the selected device's ip differs, so the current selection is
                // not reset.
                if (
                        !Checks.areEqual(
                                (selectedDevice != null ?
                                        selectedDevice.ip : null),
                                        device.ip)
                ) {
                    activity.selectDevice(device, false);
                }

                // installingDeviceId and appsError are set before rebuildDeviceList, so the
                // rebuilt list reflects them. Apps load after that.
                activity.installingDeviceId = device.ip;
                activity.appsError = null;
                activity.rebuildDeviceList();
                activity.loadApps(false);

                break;
        }
    }
}
