/*
 * Positive-button handler for dialogs. kind picks the action. Kind 0 starts the install task
 * ("Starting installation") on the currently selected TV, and does nothing if none is selected.
 * Any other kind ("Resetting data") launches ScanTvSuspend with argument 0 through the same
 * runSearch entry point. MainClickListener's reset confirmation uses kind 1.
 */
package app.flow;

import android.content.DialogInterface;

import app.device.TvDevice;

import com.oblalor.tizeninstaller.MainActivity;

public final class InstallClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final MainActivity activity;
    

    public InstallClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        TvDevice device;

        switch (kind) {
            case 0:
                device = activity.selectedTv;
                // The third argument, true, and the InstallTvSuspend flag, true, differ from
                // MainClickListener's install click, which passes false for the flag.
                if (device != null)
                    MainActivity.runSearch(
                            activity,
                            "Начинаем установку",
                            true,
                            null,
                            new InstallTvSuspend(
                                    activity,
                                    device,
                                    true,
                                    null
                            ),
                            4
                    );
                break;
            default:
                MainActivity.runSearch(
                        activity,
                        "Сбрасываем данные",
                        false,
                        null,
                        new ScanTvSuspend(
                                activity,
                                null,
                                0
                        ),
                        6
                );
                break;
        }
    }
}
