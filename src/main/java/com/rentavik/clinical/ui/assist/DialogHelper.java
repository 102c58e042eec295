/*
 * Static helpers that build and show the app's dialogs: OK/Cancel confirmation, plain messages, a
 * rate-limited share prompt, a gallery-or-camera choice, submission guidelines and a registration
 * number entry. Each method builds its dialog from the passed context, and any result reaches the
 * caller through the listener it passes in. The share prompt keeps its last-shown time in
 * PreferenceGeneral, so it shows at most once per 30 days across launches.
 */
package com.rentavik.clinical.ui.assist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.ImagePickHelper;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.ui.adapters.GuideAdapter;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.UiUtils;

public class DialogHelper {

    /**
     * Only the confirmation, message and share-progress dialogs use this theme; the others use the
     * context's default dialog theme.
     */
    public static final int STYLE_WHITE = R.style.Theme_AppCompat_Light_Dialog_Alert;

    public static void showConfirmationDialog(Context context, String message, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, STYLE_WHITE);
        builder.setTitle(message);
        // Only OK runs the caller's listener; Cancel and back-press close the dialog without
        // calling it.
        builder.setPositiveButton("OK", onClickListener);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    public static void showMessageDialog(Context context, String message, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, STYLE_WHITE);
        builder.setMessage(message);
        // A null listener still closes the dialog on OK, so the dismiss listener runs for OK,
        // back-press or outside touch alike.
        builder.setPositiveButton("OK", null);
        builder.setOnDismissListener(onDismissListener);

        builder.show();
    }

    public static void showShareDialog(final Context context) {
        PreferenceGeneral pref = PreferenceGeneral.getInstance(context);
        // A missing key reads as 0, so the first call always shows the dialog.
        long lastShownTsp = pref.getLong("shareDialogShown", 0);
        // show at most once every 30 days
        if (System.currentTimeMillis() - lastShownTsp > 30L * 24 * 60 * 60 * 1000) {
            // The timestamp is saved before the dialog is built, so the 30-day wait starts even if
            // the user closes the dialog without sharing.
            pref.addPreference("shareDialogShown", System.currentTimeMillis());
        } else {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_share, null, false);

        // For example, a 48 px user image size gives 72 px share icons.
        int size = (int) (context.getResources().getDimensionPixelSize(R.dimen.img_size_user) * 1.5);

        Drawable share, whatsappIcon = null;
        share = context.getResources().getDrawable(R.drawable.ic_action_share);
        share = UiUtils.scaleImage(context, share, size);
        // If the messaging app is not installed, the lookup throws and the icon stays null, which
        // later hides that button.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.whatsapp", 0);
            whatsappIcon = info.loadIcon(context.getPackageManager());
            whatsappIcon = UiUtils.scaleImage(context, whatsappIcon, size);
        } catch (Exception ignored) {

        }

        TextView shareWhatsapp = v.findViewById(R.id.share_whatsapp);

        View.OnClickListener shareClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isWhatsappShare = v.getTag() != null;

                GoogleAnalyticRounds.logEvent(v.getContext(), "AppShare", "popup", isWhatsappShare ? "WhatsAppShare" : "NormalShare");

                Context context = v.getContext();
                String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hello.. Have a look at DailyRounds Clinical cases App - Rated #1 Doctor's App 2015 - " + link);
                sendIntent.setType("text/plain");
                if (isWhatsappShare) {
                    try {
                        ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.whatsapp", 0);
                        // Targeting the package is tried only when the app is still installed;
                        // otherwise the intent stays open to any app that can share text.
                        if (info!= null)
                    sendIntent.setPackage("com.whatsapp");
                    } catch (PackageManager.NameNotFoundException exception) {
                        //falls back to the generic share intent
                    }

                }

                // The progress dialog is closed 2000 ms later on the application's UI handler, and
                // any exception from that late dismiss is ignored.
                final ProgressDialog dialog = new ProgressDialog(context, DialogHelper.STYLE_WHITE);
                dialog.setIndeterminate(true);
                dialog.setMessage("Initializing");
                dialog.show();
                ((DailyRoundApplication) context.getApplicationContext()).getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {

                        }
                    }
                }, 2000);
                context.startActivity(sendIntent);
            }
        };

        SpannableStringBuilder appName = new SpannableStringBuilder(context.getString(R.string.app_name).toUpperCase());
        String boldPart = "ROUNDS";
        // Makes the last six characters of the uppercased app name, the length of "ROUNDS", bold.
        appName.setSpan(new StyleSpan(Typeface.BOLD), appName.length() - boldPart.length(), appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView)v.findViewById(R.id.appname)).setText(appName);

        if (whatsappIcon != null) {
            shareWhatsapp.setTag(true);
            shareWhatsapp.setOnClickListener(shareClick);
            shareWhatsapp.setCompoundDrawablesWithIntrinsicBounds(null, whatsappIcon, null, null);
        } else {
            shareWhatsapp.setVisibility(View.GONE);
        }

        ((TextView) v.findViewById(R.id.share_general)).setCompoundDrawablesWithIntrinsicBounds(null, share, null, null);
        v.findViewById(R.id.share_general).setOnClickListener(shareClick);

        ((TextView) v.findViewById(R.id.share_general)).getCompoundDrawables()[1].setColorFilter(context.getResources().getColor(R.color.apptheme), PorterDuff.Mode.SRC_IN);
        builder.setView(v);

        builder.create().show();


    }


    /**
     * Uses the framework dialog builder, unlike the other helpers here, which use the support
     * builder.
     */
    public static void showImagePickDialog(final Context context, final ImagePickHelper imagePickHelper) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"Gallery", "Camera"});
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 is "Gallery"; any other row, meaning "Camera", starts the camera.
                if (which == 0) {
                    imagePickHelper.startGalleryPickForResult();
                } else {
                    imagePickHelper.startCameraActivityForResult();
                }
            }
        });
        builder.create().show();
    }

    public static void showSubmitGuideLines(Context context, final IResultListener<Boolean> listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_guideline, null, false);
        ((ListView) v.findViewById(R.id.recyclerview)).setAdapter(new GuideAdapter(context));
        builder.setView(v);
        // Back-press or outside touch reports false. The next button reports true and then
        // dismisses, and dismissing does not fire this cancel listener, so each path reports once.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onResult(false);
            }
        });

        final Dialog d = builder.create();

        v.findViewById(R.id.action_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(true);
                d.dismiss();
            }
        });

        d.show();
    }

    public static void showMcaRegistration(Context context, String registrationId, final IResultListener<String> listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_mca_popup, null, false);
        final EditText edt = v.findViewById(R.id.edt_registration);
        // Empty or null ids leave the field blank, showing only whatever the layout provides.
        if (!TextUtils.isEmpty(registrationId))
            edt.setText(registrationId);

        builder.setView(v);
        final Dialog d = builder.create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done reports the field text, which may be empty, and skip reports null.
                // Cancelling the dialog another way reports nothing.
                if (v.getId() == R.id.action_done) {
                    listener.onResult(edt.getText().toString());
                } else {
                    listener.onResult(null);
                }
                d.dismiss();
            }
        };
        v.findViewById(R.id.action_done).setOnClickListener(onClickListener);
        v.findViewById(R.id.action_skip).setOnClickListener(onClickListener);
        d.show();

    }
}
