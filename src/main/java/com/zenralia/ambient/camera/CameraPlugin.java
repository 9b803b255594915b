package com.zenralia.ambient.camera;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

/**
 * Class that should be extended by Ambient camera plugins.
 * <p>
 * The {@link CameraPlugin} class gives plugins access to shutter button dispatches and
 * lets them supply {@link RemoteViews} for a given {@link Effect}.
 */
public abstract class CameraPlugin extends IntentService {
    /**
     * Plugin button to trigger capture.
     */
    public static final int BUTTON_CAPTURE = 0;

    /**
     * Plugin button to start recording.
     */
    public static final int BUTTON_RECORD = 1;

    /**
     * Plugin button to stop recording.
     */
    public static final int BUTTON_STOP = 2;

    /**
     * Plugin button to pause recording.
     */
    public static final int BUTTON_PAUSE = 3;

    private static final String TAG = CameraPlugin.class.getSimpleName();

    /**
     * Set in onCreate and null before it.
     */
    private ICameraPluginManager mCpm;

    /**
     * Contains the interface to the current camera instance
     */
    protected ICameraInterface mCameraInterface;

    /**
     * Plugin side interface implementation.
     */
    private IPluginInterface.Stub mInterface = new IPluginInterface.Stub() {
        @Override
        public RemoteViews initializePlugin(Effect effect, ISurfaceHolderProxy proxy,
                ICameraInterface cameraInterface, PluginSettings settings) throws RemoteException {
            // Refuses calls on the main thread, such as an in-process call made from it, so
            // onCreatePlugin never runs there.
            if (getMainLooper().isCurrentThread()) {
                throw new RuntimeException("Initialize cannot be performed on the main thread");
            }
            RemoteViews pluginWidget = null;
            // Both fields are set before onCreatePlugin so the plugin can use them during setup.
            // onDestroyPlugin clears them.
            mCameraInterface = cameraInterface;
            mSurfaceHolder = new SurfaceHolderProxy(proxy);
            try {
                pluginWidget = onCreatePlugin(effect, mSurfaceHolder);
            } catch (RuntimeException e) {
                Log.e(TAG, "Exception thrown by onCreatePlugin(): " + Log.getStackTraceString(e));
                requestPermissionsIfRequired();
            }
            return pluginWidget;
        }

        @Override
        public void onClick(int button) {
            CameraPlugin.this.onClick(button);
        }

        @Override
        public void destroyPlugin() {
            onDestroyPlugin();
        }
    };

    /**
     * Asks the host through mCameraInterface to request camera permission. A RemoteException means
     * the host is unreachable and is dropped.
     */
    private void requestPermissionsIfRequired() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            try {
                mCameraInterface.requestPermissions();
            } catch (RemoteException e) {
                // ignore
            }
        }
    }

    /**
     * Default constructor for CameraPlugin.
     *
     * @param name Object name
     */
    public CameraPlugin(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCpm = ICameraPluginManager.Factory.getInstance(this);
    }

    /**
     * Holds the {@link SurfaceHolderProxy} once the plugin has been initialized.
     */
    private SurfaceHolderProxy mSurfaceHolder;

    /**
     * Callback for performing the plugin's registration.
     * Called when a register intent is delivered to this service.
     */
    protected abstract void onRegisterRequested(ICameraPluginManager cpm);

    /**
     * Callback for handling button clicks.
     * This method will be called in response to user clicks.
     *
     * @param buttonIndex The index of the button that was clicked.
     */
    protected abstract void onClick(int buttonIndex);

    /**
     * Called when the plugin is initialized.
     *
     * @param effect The {@link Effect} the plugin is created for.
     * @param surfaceHolder The surface to which the underlying preview is drawn.
     * @return The {@link RemoteViews} to be shown by the plugin.
     */
    protected RemoteViews onCreatePlugin(final Effect effect,
            final SurfaceHolder surfaceHolder) {
        return null;
    }

    /**
     * Called when the plugin is destroyed; releases the surface holder and drops the
     * camera interface.
     */
    protected void onDestroyPlugin() {
        // Must follow a successful initializePlugin. Called before it, or twice, mSurfaceHolder is
        // null and this throws NullPointerException.
        mSurfaceHolder.release();
        mSurfaceHolder = null;
        mCameraInterface = null;
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        // Register intents go only to onRegisterRequested, and all others go to
        // handlePluginIntent. Both run on the IntentService worker thread.
        if (ICameraPluginManager.ACTION_REGISTER.equals(intent.getAction())) {
            onRegisterRequested(mCpm);
            return;
        }
        handlePluginIntent(intent);
    }

    /**
     * Callback for handling plugin related intents delivered by the calling application.
     * Called for every intent whose action is not the register action.
     *
     * @param intent The intent that was received.
     */
    protected void handlePluginIntent(final Intent intent) {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding returns the plugin interface, so onHandleIntent only sees intents delivered
        // through startService.
        return mInterface;
    }

    protected ICameraPluginManager getCameraPluginManager() {
        return mCpm;
    }
}
