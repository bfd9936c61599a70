/*
 * Shows a title-less loading dialog on a transparent window, with a frame animation above a
 * message. The constructor only stores the message and the animation resource. onCreate inflates
 * the layout and keeps the image's AnimationDrawable, and onStart and onStop start and stop it, so
 * the animation plays only while the dialog is shown.
 */
package ouyu.fuzhou.com.ouyu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ouyu.fuzhou.com.ouyu.R;

/**
 * Loading dialog: a frame animation (an animation-list resource) above a message.
 */
public class CustomProgressDialog extends Dialog {

    private final String message;
    private final int animResId;
    private AnimationDrawable animation;

    public CustomProgressDialog(Context context, String message, int animResId) {
        super(context);
        this.message = message;
        this.animResId = animResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView imgLoading = (ImageView) findViewById(R.id.imgLoading);
        imgLoading.setImageResource(animResId);
        // The cast holds only if animResId names an animation-list drawable. onStart relies on
        // this field, and a Dialog runs onCreate before its first onStart.
        animation = (AnimationDrawable) imgLoading.getDrawable();
        ((TextView) findViewById(R.id.txtLoadingMsg)).setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animation.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        animation.stop();
    }
}
