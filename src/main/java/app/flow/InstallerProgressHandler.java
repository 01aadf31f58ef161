/*
 * Callback adapter that receives installer events and reports them to MainActivity. kind picks how
 * the argument is read. Kind 0 takes an InstallProgress and posts an ActivityTask to the UI
 * thread, so views are not touched from the caller's thread. Every other kind takes a String,
 * checks that it is not null, and shows the direct-server stage. Each branch returns Unit.
 */
package app.flow;

import app.device.InstallProgress;

import com.oblalor.tizeninstaller.MainActivity;
import com.oblalor.tizeninstaller.R;

import kotlin.jvm.functions.Function1;

import runtime.Checks;

import shared.ActivityTask;

import kotlin.Unit;

public final class InstallerProgressHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public InstallerProgressHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                InstallProgress p = (InstallProgress) arg;
                Checks.requireParameter("progress", p);
                // The task is built with kind 3 and carries the progress object onto the main
                // thread.
                activity.runOnUiThread(
                        new ActivityTask(activity, p, 3));
                return Unit.INSTANCE;
            case 1:
                String value = (String) arg;

                Checks.requireParameter("it", value);
                // The string's content is only null-checked. The same two fixed string resources
                // are shown whatever it says.
                activity.showStage(
                        R.string.stage_direct_server,
                        R.string.stage_direct_server_message
                );
                return Unit.INSTANCE;
            default:
                String otherValue = (String) arg;

                Checks.requireParameter("it", otherValue);
                activity.showStage(
                        R.string.stage_direct_server,
                        R.string.stage_direct_server_message
                );
                return Unit.INSTANCE;
        }
    }
}
