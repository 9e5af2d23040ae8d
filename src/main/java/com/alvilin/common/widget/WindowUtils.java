package com.alvilin.common.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;

/**
 * A WeChat chat message over the playing video: the sender's head and the text, near the top of
 * the screen (lower while the player's top bar shows), for a few seconds.
 */
public final class WindowUtils {

    private static final long SHOW_TIME = 5000;

    private static boolean overlayHidden = true;
    private static PopupWindow chatWindow;

    public static void setOverlayHidden(boolean hidden) {
        overlayHidden = hidden;
    }

    public static void showChat(View anchor, String text, String headUrl) {
        dismissChat();
        LinearLayout bubble = new LinearLayout(anchor.getContext());
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        bubble.setBackgroundColor(0xB0000000);
        bubble.setPadding(ScaleUtil.scale(12), ScaleUtil.scale(8), ScaleUtil.scale(16), ScaleUtil.scale(8));
        CircleImageView head = new CircleImageView(anchor.getContext());
        int headSize = ScaleUtil.scale(48);
        bubble.addView(head, new LinearLayout.LayoutParams(headSize, headSize));
        ImageFetcher.getImageFetcher(anchor.getContext()).displayImageSimple(headUrl, head);
        TextView message = new TextView(anchor.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setSingleLine(true);
        message.setPadding(ScaleUtil.scale(12), 0, 0, 0);
        bubble.addView(message);

        final PopupWindow window = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, ScaleUtil.scaleWidth(40),
                ScaleUtil.scaleHeight(overlayHidden ? 30 : 110));
        chatWindow = window;
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatWindow == window) {
                    dismissChat();
                }
            }
        }, SHOW_TIME);
    }

    private static void dismissChat() {
        if (chatWindow != null) {
            if (chatWindow.isShowing()) {
                chatWindow.dismiss();
            }
            chatWindow = null;
        }
    }
}
