package shared;

import app.device.InstallProgress;
import app.flow.Status;

import com.oblalor.tizeninstaller.MainActivity;

/** Work posted to the UI thread; kind 3 shows an install's progress. */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final Object value;
    public final int kind;

    public ActivityTask(MainActivity activity, Object value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        InstallProgress progress = (InstallProgress) value;
        activity.binding.progressIndicator.setProgressCompat(progress.percent, true);
        activity.setStatus(progress.message, Status.WORKING);
    }
}
