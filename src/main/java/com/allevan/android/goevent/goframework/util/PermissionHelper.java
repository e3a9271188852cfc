package com.allevan.android.goevent.goframework.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnboardingStepFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper for asking permission to the user.
 */
public class PermissionHelper {

    //================================================================================
    // Properties
    //================================================================================

    WeakReference<FragmentActivity> activityRef;
    private List<RequestPermissionListener> listeners;

    /**
     * One shared helper. Passing a different activity replaces it, and the listeners registered on
     * the old helper go with it.
     */
    private static PermissionHelper instance;

    public enum PermissionCode {

        LOCATION,
        EXTERNAL_STORE,
        CAMERA;

        private PermissionCode(){}
    }

    //================================================================================
    // Constructors
    //================================================================================

    private PermissionHelper(FragmentActivity activity){
        activityRef = new WeakReference<>(activity);
    }

    //================================================================================
    // Public methods
    //================================================================================

    /**
     * Returns the PermissionHelper for the current activity, creating a new one if needed.
     *
     * @param activity The current activity
     * @return The PermissionHelper bound to the activity
     */
    public static PermissionHelper with(FragmentActivity activity){
        // If the old activity has been collected, get() returns null and never matches, so a fresh
        // helper is created.
        if(instance == null || instance.activityRef.get() != activity){
            instance = new PermissionHelper(activity);
        }
        return instance;
    }

    /**
     * Checks for the camera permission of the user.
     *
     * @param simplePermissionListener The object providing callbacks on permission requested.
     */
    public void checkCameraPermission(SimpleRequestPermissionListener simplePermissionListener){
        checkCameraPermission(simplePermissionListener, false);
    }

    /**
     * Checks for the camera permission of the user.
     *
     * @param simplePermissionListener The object providing callbacks on permission requested.
     * @param shouldDisplayGalleryAlert   Passed to the error dialog's positive button listener.
     */
    public void checkCameraPermission(SimpleRequestPermissionListener simplePermissionListener, Boolean shouldDisplayGalleryAlert){
        // The dialog is built even when the permission is already granted. It needs the activity
        // to still be alive, because every text is resolved from it here.
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(activityRef.get())
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(GOTextManager.from(activityRef.get()).getString(112))
                        .setMessage(GOTextManager.from(activityRef.get()).getString(147))
                        .setPositiveButton(GOTextManager.from(activityRef.get()).getString(100), new FinishActivityClickListener(this, shouldDisplayGalleryAlert));

        checkPermission(Manifest.permission.CAMERA, new CameraPermissionListener(this, PermissionCode.CAMERA, simplePermissionListener, dialogBuilder));
    }

    /**
     * Asks for a permission.
     *
     * @param permission The requested permission.
     * @param requestPermissionListener The object providing callbacks when permission is requested.
     */
    public void checkPermission(@NonNull String permission, @NonNull RequestPermissionListener requestPermissionListener) {
        // The request code is always 0. registerListener overwrites the listener's own
        // PermissionCode ordinal with it.
        checkAndRequestPermission(permission, 0, requestPermissionListener, false, false);
    }

    /**
     * Asks for a permission.
     *
     * @param permission The requested permission.
     * @param requestPermissionListener The object providing callbacks when permission is requested.
     * @param retainListener  If true, the listener stays registered when the permission
     *                        is already granted.
     * @param suppressExplanations If true, the permission is requested without asking for explanations first.
     */
    public void checkPermission(@NonNull String permission, @NonNull RequestPermissionListener requestPermissionListener, Boolean retainListener, Boolean suppressExplanations) {
        checkAndRequestPermission(permission, 0, requestPermissionListener, retainListener, suppressExplanations);
    }

    /**
     * Registers a listener for a permission without requesting it.
     *
     * @param permission The requested permission.
     * @param requestPermissionListener The object providing callbacks when permission is requested.
     */
    public void checkPermissionPassively(@NonNull String permission, @NonNull RequestPermissionListener requestPermissionListener) {
        // The listener only receives a result when some other request with code 0 for the same permission comes back.
        registerListener(permission, 0, requestPermissionListener);
    }

    /**
     * Asks for the Permission Status.
     *
     * @param permission The requested permission.
     * @return The status of the permission, true if granted, false otherwise.
     */
    public Boolean isPermissionGranted(String permission) {
        return isPermissionGranted(activityRef.get(), permission);
    }

    /**
     * Tells whether a permission popup for the same permission as this listener is already displayed.
     *
     * @param requestPermissionListener The object providing callbacks when permission is requested.
     * @return true if such a popup is displayed, false otherwise.
     */
    public Boolean isSamePermissionPopupIsAlreadyDisplayed(RequestPermissionListener requestPermissionListener){
        // Matches by permission name. popupIsDisplayed is set only while the system dialog was
        // requested through this helper, and is cleared on dispatch.
        if(listeners == null )
            return false;
        for (RequestPermissionListener currentListener:listeners) {
            if (requestPermissionListener.permission.equals(currentListener.permission) && currentListener.popupIsDisplayed){
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches the result of a permission request to the matching listeners.
     *
     * @param requestCode The request code passed in requestPermissions.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions which is either
     *                     PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listeners != null) {
            // Iterates over a copy because dispatchPermissionResult removes listeners from the
            // live list. Iterating the live list would throw ConcurrentModificationException.
            List<RequestPermissionListener> listenersCopy = new ArrayList<>(listeners);
            for (RequestPermissionListener listener : listenersCopy) {
                // Matching is by request code and permission name. An interrupted request (empty
                // permissions) reaches every pending listener with that code.
                if (listener.permissionCode == requestCode
                        && (permissions.length == 0 || Arrays.asList(permissions).contains(listener.permission))) {
                    dispatchPermissionResult(listener, requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Removes a permission listener
     * @param requestPermissionListener The object providing callbacks when permission is requested.
     */
    public void removeRequestPermissionListener(RequestPermissionListener requestPermissionListener){
        if (listeners != null) {
            listeners.remove(requestPermissionListener);
        }
    }

    /**
     * Checks the location permission; if not granted and not refused for good,
     * shows the location onboarding when asked to.
     */
    public void requestLocationPermission(@NonNull String permission, boolean shouldDisplayOnboarding, @NonNull RequestPermissionListener requestPermissionListener) {
        // This path never registers the listener, so onRequestPermissionsResult cannot reach it
        // unless it was registered elsewhere. When the permission is not granted, the flag is
        // unset and onboarding is off, no callback is made at all.
        if (ContextCompat.checkSelfPermission(activityRef.get(), permission) == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            requestPermissionListener.onRequestPermissionsGranted(requestPermissionListener.permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", activityRef.get());
            // The never-ask-again flag is read from the "goevent" secure preferences, under the
            // key supplied by GOUtils.
            boolean neverAskAgain = prefs.getBoolean(GOUtils.getLocationNeverAskAgain(), false);
            if (neverAskAgain) {
                requestPermissionListener.onRequestPermissionsRefused(requestPermissionListener.permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
            } else if (shouldDisplayOnboarding) {
                FragmentTransaction transaction = activityRef.get().getSupportFragmentManager()
                        .beginTransaction();
                LocationOnboardingStepFragment onboardingStepFragment = new LocationOnboardingStepFragment(requestPermissionListener);
                onboardingStepFragment.show(transaction, LocationOnboardingStepFragment.Companion.getTAG());
            }

        }
    }

    /**
     * Checks whether you should show to the user a message to explain why the permission is needed
     *
     * @param permission The permission to inquire about
     * @return Boolean indicating if we should show the explain message.
     */
    public Boolean shouldShowMoreExplanations(String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission);
    }

    //================================================================================
    // Private methods
    //================================================================================

    /**
     * Checks for permission and ask if required.
     * @param permission : The required permission.
     * @param permissionCode : The permission code identifier.
     * @param requestPermissionListener : The object providing callbacks on permission requested.
     */
    private void checkAndRequestPermission(@NonNull String permission, int permissionCode, @NonNull RequestPermissionListener requestPermissionListener, Boolean retainListener, Boolean suppressExplanations) {
        // The listener is registered before the check so that the result of the system prompt can
        // find it.
        registerListener(permission, permissionCode, requestPermissionListener);
        if (ContextCompat.checkSelfPermission(activityRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission) && !suppressExplanations) {
                requestPermissionListener.moreExplanationsNeeded(permission, requestPermissionListener.permissionCode);
            } else {
                // No explanation needed, we can request the permission.
                requestPermissionListener.popupIsDisplayed = true;
                ActivityCompat.requestPermissions(activityRef.get(), new String[]{permission}, permissionCode);
            }
        } else {
            // When the permission is already granted, the callback runs synchronously, before this
            // method returns.
            requestPermissionListener.onRequestPermissionsGranted(requestPermissionListener.permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
            // Registering listener should be kept only if retain is set to true.
            if(!retainListener)
                removeRequestPermissionListener(requestPermissionListener);
        }
    }

    /**
     * Returns the status of a permission for the supplied context
     *
     * @param context The Android context
     * @param permission The permission to inquire about
     *
     * @return The status of the permission, true if granted, false otherwise.
     */
    public static Boolean isPermissionGranted(@NonNull Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds a RequestPermissionListener to the list of existing listeners.
     *
     * @param permission The permission to inquire about
     * @param requestPermissionListener The object providing callbacks when permission is requested.
     */
    private void registerListener(@NonNull String permission, int permissionCode, @NonNull RequestPermissionListener requestPermissionListener){
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Each registration overwrites the listener's permission and code. contains() relies on
        // equals(), so the same listener object is never added twice.
        requestPermissionListener.permission = permission;
        requestPermissionListener.permissionCode = permissionCode;
        if (!listeners.contains(requestPermissionListener)) {
            listeners.add(requestPermissionListener);
        }
    }

    /**
     * Dispatches event to listener.
     */
    private void dispatchPermissionResult(RequestPermissionListener requestPermissionListener, int requestCode, String[] permissions, int[] grantResults) {
        if (requestPermissionListener != null) {
            requestPermissionListener.popupIsDisplayed = false;
            // Only the first result is checked. An empty array, which Android delivers when the
            // request is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermissionListener.onRequestPermissionsGranted(requestCode, permissions, grantResults);
            } else {
                requestPermissionListener.onRequestPermissionsRefused(requestCode, permissions, grantResults);
            }
            // Listeners are one-shot: each is removed after its first result.
            removeRequestPermissionListener(requestPermissionListener);
        }
    }

    //================================================================================
    // Sub-classes
    //================================================================================

    /** Generic listener called when the user selects an answer to a permission prompt. */
    public abstract static class RequestPermissionListener {

        //================================================================================
        // Properties
        //================================================================================

        private String permission;
        protected int permissionCode;
        private Boolean isRetained;
        private Boolean popupIsDisplayed = false;

        //================================================================================
        // Constructors
        //================================================================================

        public RequestPermissionListener(PermissionCode permissionCode){
            // The enum ordinal becomes the code, so reordering PermissionCode changes the codes.
            // Registration through the helper replaces this value with 0 anyway.
            this.permissionCode = permissionCode.ordinal();
        }

        //================================================================================
        // Public methods
        //================================================================================

        /**
         * Callback method to be invoked when the permission request has been granted by the user.
         *
         * @param requestCode The request code passed in requestPermissions.
         * @param permissions The requested permissions.
         * @param grantResults The grant results for the corresponding permissions which is either
         *                     PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
         */
        public abstract void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults);

        /**
         * Callback method to be invoked when the permission request has been dissmissed by the user.
         *
         * @param requestCode The request code passed in requestPermissions.
         * @param permissions The requested permissions.
         * @param grantResults The grant results for the corresponding permissions which is either
         *                     PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
         */
        public abstract void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults);

        /**
         * Callback method to be invoked when you should show to the user a message to explain why the permission is needed.
         *
         * @param permission The requested permission.
         * @param requestCode The request code passed in requestPermissions.
         */
        public abstract void moreExplanationsNeeded(String permission, int requestCode);

    }

    /**
     * Folds granted, refused and explanation-needed into one callback. Implementations must check
     * the actual state themselves, for example with isPermissionGranted.
     */
    public abstract static class SimpleRequestPermissionListener extends RequestPermissionListener{

        //================================================================================
        // Constructors
        //================================================================================
        public SimpleRequestPermissionListener(PermissionCode permissionCode){
            super(permissionCode);
        }

        //================================================================================
        // Public methods
        //================================================================================

        public abstract void onRequestPermissions();

        @Override
        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
            onRequestPermissions();
        }

        @Override
        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
            onRequestPermissions();
        }

        @Override
        public void moreExplanationsNeeded(String permission, int requestCode) {
            onRequestPermissions();
        }

    }
}
