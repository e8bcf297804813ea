// Stand-in for the builder-style alert dialog library the screens use (not served), on the support AlertDialog.
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert with a title, a message and a row of buttons. Each button hands the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE (from its type) to its listener; the listener dismisses it.
 */
public class StyledDialog {

    /** ALERT is a plain dialog in the middle of the screen. */
    public enum DialogType {
        ALERT
    }

    public enum ButtonType {
        POSITIVE, NEGATIVE
    }

    /** JUSTIFIED buttons share the row's width; START buttons keep their size at the row's start. */
    public enum ButtonAlignment {
        START, JUSTIFIED
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int gravity = Gravity.START;
        private boolean cancelable = true;
        private final List<ButtonSpec> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogType(DialogType type) {
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** Gravity of the title and message text. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** A colour of -1 keeps the theme's own text or background colour. */
        public Builder addButton(String text, int textColor, int backgroundColor, ButtonType type,
                                 ButtonAlignment alignment, DialogInterface.OnClickListener listener) {
            buttons.add(new ButtonSpec(text, textColor, backgroundColor, type, alignment, listener));
            return this;
        }

        public AlertDialog show() {
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(gravity);
            content.addView(titleView);

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setGravity(gravity);
            messageView.setPadding(0, padding, 0, padding);
            content.addView(messageView);

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.START);
            content.addView(buttonRow);

            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(content)
                    .setCancelable(cancelable)
                    .create();

            for (final ButtonSpec spec : buttons) {
                Button button = new Button(context);
                button.setText(spec.text);
                if (spec.textColor != -1) {
                    button.setTextColor(spec.textColor);
                }
                if (spec.backgroundColor != -1) {
                    button.setBackgroundColor(spec.backgroundColor);
                }
                LinearLayout.LayoutParams params = spec.alignment == ButtonAlignment.JUSTIFIED
                        ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                        : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final int which = spec.type == ButtonType.POSITIVE ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spec.listener.onClick(dialog, which);
                    }
                });
                buttonRow.addView(button, params);
            }
            dialog.show();
            return dialog;
        }
    }

    private static class ButtonSpec {
        final String text;
        final int textColor;
        final int backgroundColor;
        final ButtonType type;
        final ButtonAlignment alignment;
        final DialogInterface.OnClickListener listener;

        ButtonSpec(String text, int textColor, int backgroundColor, ButtonType type,
                   ButtonAlignment alignment, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.type = type;
            this.alignment = alignment;
            this.listener = listener;
        }
    }
}
