/*
 * Builds a progress dialog in code. newInstance stores the message in the arguments, and
 * onCreateDialog places a spinner and the message side by side with 16 dp padding. cancel
 * dismisses it even when the host has already saved its state or gone away.
 */
package net.obdefen.util.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * 通信中などに表示するぐるぐる (ProgressBar) とメッセージのダイアログ。
 * newInstance で作り show で表示し、処理が終わったら cancel で閉じる。
 */
public class MyProgressFragment extends DialogFragment {

    public static MyProgressFragment newInstance(String message) {
        MyProgressFragment fragment = new MyProgressFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        // Back and outside taps cannot close it, so the caller has to call cancel.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Converts 16 dp to pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireActivity());
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(requireActivity()));
        TextView textView = new TextView(requireActivity());
        textView.setText(requireArguments().getString("message"));
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        return new AlertDialog.Builder(requireActivity()).setView(layout).create();
    }

    public void cancel() {
        try {
            // The state-loss variant avoids the exception a plain dismiss throws after the host
            // has saved its state.
            dismissAllowingStateLoss();
        } catch (IllegalStateException e) {
            // 画面がすでに閉じられている場合は何もしない
        }
    }
}
