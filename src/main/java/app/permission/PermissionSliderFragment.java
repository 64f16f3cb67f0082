/*
 * Shows one slide of an intro pager and runs the permission or settings action tied to it. The
 * slide index comes from the arguments bundle and picks a title, description, image and background
 * from four parallel arrays. The title id alone decides which action runs: a runtime permission
 * through EasyPermissions, the overlay request through the app helper, or an external settings
 * activity. When a later slide becomes visible, it replays the action an earlier slide recorded in
 * the application object, then records its own. Results return through onRequestPermissionsResult
 * and onActivityResult, and grants and denials are logged through the analytics helper.
 */
package app.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

/**
 * Intro slide that explains and requests one permission.
 */
public class PermissionSliderFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Title ids by slide index. The other three arrays use the same index, so all four must keep
     * seven entries in the same order. These ids are also the keys that setUserVisibleHint,
     * resumePendingPermission and requestPermissionAt compare to pick an action.
     */
    private static final int[] titleIds = {R.string.oinwardlyConvocation,
                                            R.string.creasonablyOffering,
                                            R.string.gcourtBuried,          // Telephone State
                                            R.string.kdaughterIsrael,       // System overlay
                                            R.string.uchenaniahHundred,     // Autostart (Chinese only)
                                            R.string.jhandsBehold,          // Allow background running (Xiaomi only)
                                            R.string.hwhoeverYourselves}; // Never ask about this
    /**
     * Index of this slide, read from the arguments in onCreate. It stays 0 when no arguments are
     * set, which makes the slide behave as the first one.
     */
    private int sliderPosition;

    /**
     * Description ids, parallel to titleIds; two adjacent slides share one text.
     */
    private static final int[] descriptionIds = {R.string.qtrustworthyAfraid,
            R.string.ygatheredTherefore,
            R.string.pcontroversyThem,
            R.string.nbundlesAltar,
            R.string.prepetitionsDriven,
            R.string.prepetitionsDriven,
            R.string.tcommandedFinished};

    private static final int[] imageIds = {R.drawable.silver_iniquities,
            R.drawable.measure_bigthana,
            R.drawable.grievously_cherethites,
            R.drawable.glory_voice,
            R.drawable.anything_worthy,
            R.drawable.there_spiritual,
            R.drawable.yeshua_nevertheless};

    /**
     * Every slide uses the same background, but it is kept as an array so onViewCreated can index
     * it like the others.
     */
    private static final int[] backgroundIds = {R.drawable.worse_forsake,
            R.drawable.worse_forsake,
            R.drawable.worse_forsake,
            R.drawable.worse_forsake,
            R.drawable.worse_forsake,
            R.drawable.worse_forsake,
            R.drawable.worse_forsake};

    /**
     * Request codes passed through EasyPermissions so the grant and deny callbacks can tell
     * location from phone state; the two values must differ.
     */
    private static final int RC_ACCESS_COARSE_LOCATION = 25;
    private static final int RC_READ_PHONE_STATE = 35;

    /**
     * Packs the slide index and count into the arguments bundle so they survive fragment
     * recreation; onCreate reads the position back under the same key.
     */
    public static PermissionSliderFragment newInstance(final int pos, final int quantity) {
        PermissionSliderFragment fragment = new PermissionSliderFragment();

        Bundle args = new Bundle();
        args.putInt("slider-position", pos);
        args.putInt("slider-quantity", quantity);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager calls this when visibility changes. Slide 0 is skipped by the check below, so
        // it never replays or records an action.
        super.setUserVisibleHint(isVisibleToUser);

        // Re-run the pending permission action and remember this slide's permission
        if (isVisibleToUser && sliderPosition > 0) {

            // pendingState holds a title string id, not a slide index. It is read from the
            // application in onCreate, so the action stored for an earlier slide is replayed here before
            // this slide's own id is stored.
            resumePendingPermission(pendingState);

            // Only these five titles have an action worth recording. For example, showing the
            // phone state slide stores its title id, and a slide created after that reads it in
            // onCreate and replays the phone state request when it becomes visible.
            if (titleIds[sliderPosition] == R.string.creasonablyOffering || titleIds[sliderPosition] == R.string.gcourtBuried ||
                    titleIds[sliderPosition] == R.string.kdaughterIsrael || titleIds[sliderPosition] == R.string.uchenaniahHundred) {
                ((RearmostDeceive) requireActivity().getApplication()).setPendingPermission(titleIds[sliderPosition]);
            }
            else if (titleIds[sliderPosition] == R.string.jhandsBehold) {
                ((RearmostDeceive) requireActivity().getApplication()).setPendingPermission(titleIds[sliderPosition]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.furnace_which, container, false);
    }

    @Override
    public void onDestroy() {
        // Cancels queued work and clears the pending action both locally and in the application,
        // so a slide created later does not replay it.
        super.onDestroy();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        pendingState = 0;

        ((RearmostDeceive) requireActivity().getApplication()).setPendingPermission(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops any queued runnable while the slide is off screen.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context != null) {
            // Builds the scale from the stored integer as text: fontSize 2 gives "1.2f", parsed as
            // 1.2, and the default 0 gives 1.0. This is skipped when onCreate got no context.
            String fontScale = "1." + fontSize + "f";
            permissionHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontScale));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context here is the value stored in onCreate. It is used for the background drawable and all
        // later dialogs.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));

        // All three views are filled using sliderPosition, which must lie within 0 to 6 to match
        // the seven-entry arrays.
        TextView title = view.findViewById(R.id.cwagesWhoever);
        TextView desc = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.vbahurimAnointed);
        title.setText(titleIds[sliderPosition]);
        desc.setText(descriptionIds[sliderPosition]);
        image.setImageResource(imageIds[sliderPosition]);

        // Permission picker
        final TextView actionView = view.findViewById(R.id.qarrangedWicked);

        if (actionView != null) {
            // The first slide only explains, so its action view is hidden. The last slide gets the
            // never-ask text that the click handler below checks for.
            if (titleIds[sliderPosition] == R.string.oinwardlyConvocation) {
                actionView.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.hwhoeverYourselves) {
                actionView.setText(getString(R.string.jknowledgeSaying));
            }
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Chooses by the current label rather than the slide index. The never-ask text
                // opens a confirmation dialog, and any other text runs the slide's own action.
                if (actionView.getText().toString().equals(context.getString(R.string.jknowledgeSaying))) {
                    // Not cancelable, so the user must pick a button; the negative button has no
                    // listener and only dismisses the dialog.
                    new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                            .setTitle(context.getString(R.string.sstrongSaid))
                            .setMessage(context.getString(R.string.otalentsThem))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.hgloriousThings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    if (prefs != null) {
                                        // Written to the fragment's named preference file from
                                        // onCreate, not to the default preferences.
                                        prefs.edit().putBoolean("neverPermissions", true).apply();
                                    }

                                    analytics.logEvent(context, "Intro", "Click", "Never permissions");
                                }
                            })
                            .setNegativeButton(context.getString(R.string.akabzeelMarriage), null)
                            .show();
                } else {
                    requestPermissionAt(sliderPosition);
                }
                }
            });
        }

        // Tapping the image runs the same action as the button, even on the first slide, where the
        // button is hidden.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionAt(sliderPosition);
            }
        });
    }

    // Takes a title string id, not a slide index
    private void resumePendingPermission(final int titleId) {
        // Mirrors requestPermissionAt but is keyed by title id and logs no overlay event; an id
        // matching no branch does nothing.
        if (titleId == R.string.creasonablyOffering) {
            requestPermission(RC_ACCESS_COARSE_LOCATION, "android.permission.ACCESS_COARSE_LOCATION");
        } else if (titleId == R.string.gcourtBuried) {
            requestPermission(RC_READ_PHONE_STATE, "android.permission.READ_PHONE_STATE");
        } else if (titleId == R.string.kdaughterIsrael) {
            permissionHelper.requestOverlayPermission(context, this);
        } else if (titleId == R.string.uchenaniahHundred) {
            // Launches only the first autostart intent that some installed activity can handle,
            // records it in both preference stores, then returns. If none resolve, nothing is
            // launched or stored.
            for (Intent whiteListIntent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(whiteListIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(whiteListIntent);

                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("pref_perm_autostart", true)
                            .apply();

                    return;
                }
            }
        }
        else if (titleId == R.string.jhandsBehold) {
            // Opens a vendor permission editor by explicit package and class, passing this app's
            // package name. Unlike the autostart branch, it is started without first checking that
            // it resolves.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());

            startActivity(intent);

            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    private void requestPermission(int requestCode, String permission) {
        // Asks only when the permission is missing, so an already granted one produces no dialog
        // and no callback. The helper builds the request with this fragment as the callback
        // target.
        if (!EasyPermissions.hasPermissions(context, permission)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this,
                    requestCode, permission));
        }
    }

    public void requestPermissionAt(final int index) {
        // Cancels any queued runnable before starting a new action.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (titleIds[index] == R.string.creasonablyOffering) {
            requestPermission(RC_ACCESS_COARSE_LOCATION, "android.permission.ACCESS_COARSE_LOCATION");
        } else if (titleIds[index] == R.string.gcourtBuried) {
            requestPermission(RC_READ_PHONE_STATE, "android.permission.READ_PHONE_STATE");
        } else if (titleIds[index] == R.string.kdaughterIsrael) {

            // The helper's boolean return decides whether a grant event is logged. The later
            // return from the settings screen is checked in onActivityResult.
            if (permissionHelper.requestOverlayPermission(context, this)) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[index] == R.string.uchenaniahHundred) {
            for (Intent whiteListIntent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(whiteListIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(whiteListIntent);

                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("pref_perm_autostart", true)
                            .apply();

                    return;
                }
            }
        }
        else if (titleIds[index] == R.string.jhandsBehold) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());

            startActivity(intent);

            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Logs by request code, then shows the same toast for every denial, including codes this
        // class never sends.
        if (requestCode == RC_ACCESS_COARSE_LOCATION) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == RC_READ_PHONE_STATE) {
            analytics.logEvent(context, "Permission", "State", "Denied");
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.kcouldntCitadel)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; an unknown request code is ignored.
        if (requestCode == RC_ACCESS_COARSE_LOCATION) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == RC_READ_PHONE_STATE) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    /**
     * Shared singletons used by every slide for analytics, preferences, overlay requests and
     * autostart intents.
     */
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final AppHelper permissionHelper = AppHelper.INSTANCE;
    /**
     * Captured once in onCreate and reused for views, dialogs and preference access; it is null if
     * onCreate found no host context.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Title id of the action an earlier slide recorded, read from the application in onCreate and
     * replayed when this slide becomes visible.
     */
    private int pendingState = 0;

    private Runnable pendingRunnable;
    /**
     * Used here only to remove pendingRunnable callbacks.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private int fontSize;

    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionSliderFragment referencingObject){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code. On API 23 and up it rechecks the overlay permission and shows
        // the toast if it is missing; below that, no toast is shown.
        super.onActivityResult(requestCode, resultCode, data);
        // Overlay permission still missing after returning from settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(context.getApplicationContext())) {
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.kcouldntCitadel)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first because the other callbacks rely on it; prefs and fontSize stay unset when
        // it is null.
        context = getContext();
        if (context != null) {
            prefs = permissionHelper.getPreferences(context, getClass().getSimpleName());
            fontSize = prefs.getInt("fontSize", 0);
        }
        // Read here, so setUserVisibleHint replays the value stored before this fragment was
        // created, not one stored afterwards.
        pendingState = ((RearmostDeceive) requireActivity().getApplication()).getPendingPermission();

        Bundle extras = getArguments();
        if (extras != null) {
            // A missing key yields 0, the first slide.
            sliderPosition = extras.getInt("slider-position");
        }
    }
}
