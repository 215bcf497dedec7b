/*
 * Static helpers for upselling and support email: one shows a dialog that leads to the Shop
 * screen, and the other builds a message headed with the app version, paid status from Billing,
 * Android release, SDK level, build, language and device, then opens a chooser limited to mail
 * apps.
 */
package pro.jalreria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

public class Feedback {

    public static void showBuyFullVersionDialog(final Context context, final String title) {
        // OK opens Shop; Cancel only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(R.string.shop_no_full_version)
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> context.startActivity(new Intent(context, Shop.class)))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void email(Context context) {
        // Uses the subject "feedback" and adds no extra text.
        email(context, "feedback", null);
    }

    /**
     * The subject is appended to the app name, for example the app name followed by " feedback".
     */
    public static void email(Context context, String subject, String text) {
        String message = "";
        message += BuildConfig.VERSION_NAME +
                (Billing.get(context).isUnlocked() ? ", paid" : "") +
                "\nAndroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ", "
                + "build " + Build.DISPLAY + ")"
                + ", " + Locale.getDefault().getLanguage() + "\n"
                + "Device: " + Build.MANUFACTURER + " (" + Build.MODEL
                + ")" + "\n";
        // Caller text goes after the device block, on its own line.
        if (text != null)
            message = message + text + "\n";
        try {
            // The mailto data restricts the chooser to apps that handle email.
            context.startActivity(Intent.createChooser(
                    new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"))
                            .setData(Uri.parse("mailto:"))
                            .putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"})
                            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + subject)
                            .putExtra(Intent.EXTRA_TEXT, message),
                    context.getString(R.string.feedback_email)
            ));
        } catch (ActivityNotFoundException e) {
            // Shown when no installed activity can send the message.
            Toast.makeText(context, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
    }

}
