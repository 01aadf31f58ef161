/*
 * Holds the main screen's views in final fields that the constructor sets once and nothing
 * reassigns; the class looks nothing up itself, so whoever builds it must find each view and hand
 * it in, and the binding is only as right as those arguments.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.oblalor.tizeninstaller.ui.AnimatedGradientTextView;

/** The views of the main screen, in the order MainActivity looks them up. */
public final class MainBinding {
    /**
     * The layout's top-level view; the fields below are passed in separately, so nothing here
     * checks that they sit inside it.
     */
    public final FrameLayout root;
    public final MaterialButton authButton;
    public final MaterialButton checkButton;
    public final LinearLayout deviceList;
    public final TextView subtitle;
    /**
     * Typed as the app's AnimatedGradientTextView, so the view passed in must be that class, not a
     * plain TextView.
     */
    public final AnimatedGradientTextView title;
    public final MaterialButton helpButton;
    public final MaterialButton installButton;
    /**
     * Only a plain View, so any kind of view may serve as the panel.
     */
    public final View instructionPanel;
    public final MaterialButton instructionsButton;
    public final TextView deviceMessage;
    public final LinearProgressIndicator progressIndicator;
    public final MaterialButton refreshButton;
    public final MaterialButton scanButton;
    public final TextView statusText;
    public final View statusDot;
    public final TextInputEditText addressInput;
    public final TextInputLayout addressLayout;

    /**
     * Several neighbouring parameters share a type (authButton and checkButton, helpButton and
     * installButton, refreshButton and scanButton), so passing two of them swapped still compiles
     * and silently wires the wrong button; callers must follow this exact order.
     */
    public MainBinding(FrameLayout root, MaterialButton authButton, MaterialButton checkButton, LinearLayout deviceList,
                       TextView subtitle, AnimatedGradientTextView title, MaterialButton helpButton,
                       MaterialButton installButton, View instructionPanel, MaterialButton instructionsButton,
                       TextView deviceMessage, LinearProgressIndicator progressIndicator, MaterialButton refreshButton,
                       MaterialButton scanButton, TextView statusText, View statusDot, TextInputEditText addressInput,
                       TextInputLayout addressLayout) {
        this.root = root;
        this.authButton = authButton;
        this.checkButton = checkButton;
        this.deviceList = deviceList;
        this.subtitle = subtitle;
        this.title = title;
        this.helpButton = helpButton;
        this.installButton = installButton;
        this.instructionPanel = instructionPanel;
        this.instructionsButton = instructionsButton;
        this.deviceMessage = deviceMessage;
        this.progressIndicator = progressIndicator;
        this.refreshButton = refreshButton;
        this.scanButton = scanButton;
        this.statusText = statusText;
        this.statusDot = statusDot;
        this.addressInput = addressInput;
        this.addressLayout = addressLayout;
    }
}
