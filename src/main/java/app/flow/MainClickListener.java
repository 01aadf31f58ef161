/*
 * Single click handler for the main screen's views. kind picks the action: rescan the subnet,
 * start, check a manually entered address, install on the selected TV, cancel the OAuth callback
 * wait, confirm a data reset, toggle the instruction panel, or show an info dialog. Every action
 * goes through MainActivity's fields and methods, so the activity must be fully set up (installer,
 * binding) before the matching kinds are clicked.
 */
package app.flow;

import android.view.View;

import app.device.TvDevice;

import app.distributor.Installer;

import app.oauth.OAuthCallbackServer;

import com.oblalor.tizeninstaller.MainActivity;
import com.oblalor.tizeninstaller.R;

import databinding.MainBinding;

import dialogs.DialogParams;

import runtime.Checks;

import java.net.ServerSocket;

import material.DialogBuilder;

import support.TaskSupport;

public final class MainClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean panelShown = false;

        switch (kind) {
            case 0:
                activity.scanSubnet(true);
                break;

            case 1:
                activity.start();
                break;

            case 2:
                activity.checkManualAddress();
                break;

            case 3:

                TvDevice device;
                device = activity.selectedTv;
                // Clicking with no TV selected does nothing.
                if (device != null)
                    MainActivity.runSearch(
                            activity,
                            "Начинаем установку",
                            true,
                            null,
                            new InstallTvSuspend(
                                    activity,
                                    device,
                                    false,
                                    null
                            ),
                            4
                    );

                break;

            case 4:
                Installer installer = activity.installer;
                // installer must already be initialized. Otherwise the uninitialized-property
                // check is raised.
                if (installer == null) {
                    Checks.throwUninitialized("installer");
                    throw null;
                }
                OAuthCallbackServer server = installer.callbackServer;
                // The cancel flag is set before the socket is closed, so anything woken by the close
                // already sees the flag. Closing a ServerSocket makes a pending accept() throw
                // SocketException.
                server.cancelled = true;
                try {
                    ServerSocket socket = server.serverSocket;
                    if (socket != null)
                        socket.close();
                } catch (Throwable e1) {
                    // Any failure while closing is passed to TaskSupport.wrapFailure instead of
                    // escaping onClick.
                    TaskSupport.wrapFailure(e1);
                }
                break;

            case 5:
                // No reset dialog is offered while a job is running.
                if (activity.activeJob != null)
                    break;

                DialogBuilder builder = new DialogBuilder(
                        activity
                );

                DialogParams params = (DialogParams) builder.params;
                params.title =
                        "Сбросить данные установщика?";
                // The message warns that TV certificates, prepared packages and the update cache
                // will be deleted, and that the next install needs an account sign-in again.
                params.message =
                        "Будут удалены сертификаты телевизоров, подготовленные пакеты и кэш " +
                                "обновлений. При следующей установке понадобится " +
                                "вход в Samsung Account.";

                params.negativeText = params.context.getText(
                        android.R.string.cancel
                );
                // Kind 1 takes InstallClickListener's non-install branch, so confirming starts the
                // reset task.
                InstallClickListener listener = new InstallClickListener(
                        activity,
                        1
                );

                params.positiveText = params.context.getText(
                        R.string.button_reset
                );
                params.positiveListener = listener;

                builder.create().show();

                break;

            case 6:
                MainBinding binding = activity.binding;

                if (binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }

                View instructionPanel = binding.instructionPanel;
                Checks.requireValue("instructionPanel", instructionPanel);
                // panelShown holds whether the panel was showing. The click toggles it.
                panelShown = instructionPanel.getVisibility() == View.VISIBLE;

                // The binding field is read and null-checked again before each use, rather than
                // once.
                binding = activity.binding;

                if (binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }

                int visibility = panelShown ?
                        View.GONE :  View.VISIBLE;

                binding
                        .instructionPanel
                        .setVisibility(
                                visibility
                        );

                binding = activity.binding;
                if (binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }

                // If the panel was shown, it is now hidden, and the button returns to its
                // "instructions" text and info icon. Otherwise it shows the "hide" text and a
                // chevron.
                int resId = panelShown ?
                        R.string.button_instructions :
                        R.string.button_hide_instructions;

                binding
                        .instructionsButton
                        .setText(
                                resId
                        );

                binding = activity.binding;
                if (binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                int resid = panelShown ?
                        R.drawable.ic_info_circle :
                        R.drawable.ic_chevron_up;
                binding
                        .instructionsButton
                        .setIconResource(resid);

                break;

            default:
                DialogBuilder infoBuilder = new DialogBuilder(
                        activity
                );

                DialogParams infoParams = (DialogParams) infoBuilder.params;
                infoParams.title = infoParams.context.getText(
                        R.string.info_title
                );
                infoParams.message = infoParams.context.getText(
                        R.string.info_message
                );
                infoParams.positiveText = infoParams.context.getText(
                        R.string.button_ok
                );
                // The OK button has no listener, so it only dismisses the dialog.
                infoParams.positiveListener = null;

                infoBuilder.create().show();

                break;
        }
    }
}
