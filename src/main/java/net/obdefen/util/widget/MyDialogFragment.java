/*
 * A builder fills an argument Bundle and adds a new dialog fragment under a fixed tag. It uses the
 * caller fragment's child manager when built from a fragment, and the activity's manager
 * otherwise. onCreateDialog rebuilds an AlertDialog from those arguments. Clicks and cancels look
 * up the callback at that moment, parent fragment first and then activity, and pass back the
 * stored request code and params.
 */
package net.obdefen.util.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 確認・お知らせ用のダイアログ。結果は呼び出し元 (Fragment から作った場合はその Fragment、
 * それ以外は Activity) の Callback に requestCode 付きで返す。
 * positive は DialogInterface.BUTTON_POSITIVE (-1)、negative は BUTTON_NEUTRAL (-3) を
 * onMyDialogSucceeded に渡す。戻るキー・外側タップ・閉じるボタンは onMyDialogCancelled。
 */
public class MyDialogFragment extends DialogFragment {

    public interface Callback {
        void onMyDialogSucceeded(int requestCode, int resultCode, Bundle params);

        void onMyDialogCancelled(int requestCode, Bundle params);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private final Fragment fragment;
        /**
         * Set as the fragment's arguments, so these settings come back when the framework
         * recreates the fragment.
         */
        private final Bundle args = new Bundle();

        public Builder(FragmentActivity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder title(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder message(String message) {
            args.putString("message", message);
            return this;
        }

        public Builder requestCode(int requestCode) {
            args.putInt("requestCode", requestCode);
            return this;
        }

        public Builder positive(String label) {
            args.putString("positive", label);
            return this;
        }

        public Builder negative(String label) {
            args.putString("negative", label);
            return this;
        }

        public Builder params(Bundle params) {
            args.putBundle("params", params);
            return this;
        }

        public Builder showClose(boolean showClose) {
            args.putBoolean("showClose", showClose);
            return this;
        }

        public void show() {
            MyDialogFragment dialogFragment = new MyDialogFragment();
            dialogFragment.setArguments(args);
            // The child manager makes the calling fragment the dialog's parent, which is what
            // getCallback checks first.
            FragmentManager manager = fragment != null ? fragment.getChildFragmentManager() : activity.getSupportFragmentManager();
            // commitAllowingStateLoss lets show run after the host has saved its state, where a
            // plain commit throws IllegalStateException; the dialog may then be missing after a
            // restore.
            manager.beginTransaction().add(dialogFragment, "MyDialogFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        // One listener serves both the positive and neutral buttons; which carries the
        // DialogInterface button constant, so the receiver tells them apart by resultCode.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Callback callback = getCallback();
                if (callback != null) {
                    // getInt gives 0 when no requestCode was set, and params is null when none was
                    // given.
                    callback.onMyDialogSucceeded(args.getInt("requestCode"), which, args.getBundle("params"));
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        // Each button appears only when its label was set.
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), listener);
        }
        if (args.getString("negative") != null) {
            builder.setNeutralButton(args.getString("negative"), listener);
        }
        if (args.getBoolean("showClose")) {
            // The close button sits in the negative slot and cancels instead of reporting a click,
            // so it reaches onCancel just like the back key.
            builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Callback callback = getCallback();
        if (callback != null) {
            callback.onMyDialogCancelled(requireArguments().getInt("requestCode"), requireArguments().getBundle("params"));
        }
    }

    private Callback getCallback() {
        // Looked up on every call rather than stored, so it follows the current parent or activity
        // after recreation.
        if (getParentFragment() instanceof Callback) {
            return (Callback) getParentFragment();
        }
        if (getActivity() instanceof Callback) {
            return (Callback) getActivity();
        }
        return null;
    }
}
