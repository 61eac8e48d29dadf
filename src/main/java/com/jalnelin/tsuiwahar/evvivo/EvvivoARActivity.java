/*
 * Hosts an augmented-reality view. Subclasses call setupAR, which finds the view in the layout,
 * checks that the device is supported, creates the view, loads a world from a decoded server URL
 * and attaches a URL listener. The activity's lifecycle callbacks pass resume, pause, destroy and
 * low-memory events on to the view whenever it exists. When setup fails, the view is left null, so
 * each of these callbacks does nothing. The arRunning flag pairs each resume with one pause. Pages
 * in the world call back through URLs, and the host "appear" marks a character as collected.
 */
package com.jalnelin.tsuiwahar.evvivo;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.apis.ServerAPIs;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * To define a activity to show a architect view.
 */
public abstract class EvvivoARActivity extends AppCompatActivity {

    /**
     * Null until setupAR succeeds, and set back to null on an unsupported device or a runtime
     * failure; the lifecycle methods check it before forwarding any call.
     */
    protected ArchitectView architectView;
    protected ArchitectView.ArchitectUrlListener urlListener;
    /**
     * Registered on each resume and unregistered on each pause, but only when a subclass has set
     * it.
     */
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    protected boolean isFullScreen = false;
    /**
     * True from a resume that reached a live view until the next pause.
     */
    protected boolean arRunning = false;
    private long lastCalibrationToastShownTimeMillis = System.currentTimeMillis();

    /**
     * Set up the ar with the default camera.
     * @return True when device pass all requirements for Evvivo, and architectView created. Otherwise False.
     */
    protected boolean setupAR() {
        return setupAR(false);
    }

    /**
     * Set up the ar, using the front camera or not.
     * @param cameraFront true to use the front camera
     * @return True when device pass all requirements for Evvivo, and architectView created. Otherwise False.
     */
    protected boolean setupAR(boolean cameraFront ) {
        Log.d("setupAR", "start");
        architectView = (ArchitectView) this.findViewById( R.id.architectView );
        // Uses the release key and 1 as the second argument, and picks the front camera only when
        // cameraFront is true.
        final StartupConfiguration config = new StartupConfiguration( EvvivoSDKConstants.EVVIVO_RELEASE_KEY, 1, (cameraFront?StartupConfiguration.CameraPosition.FRONT:StartupConfiguration.CameraPosition.DEFAULT) );
        Log.d("setupAR", "create");
        try {
            if ( ArchitectView.isDeviceSupported( this ) ) {
                // onCreate comes before onPostCreate and load; a RuntimeException from any of
                // these steps is caught below and makes setup return false.
                architectView.onCreate( config );
                architectView.onPostCreate();
                architectView.setVisibility( View.VISIBLE );

                // WebView content debugging is available from API 19, and it is turned on here
                // only for debuggable builds.
                if ( 19 <= Build.VERSION.SDK_INT && 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) ) {
                    WebView.setWebContentsDebuggingEnabled( true );
                }

                Log.d("setupAR", "load");

                // A failed load is only printed, so setup still returns true and the view stays in
                // place.
                try {
                    this.architectView.load(getARchitectWorldPath());
                } catch (IOException io) {
                    io.printStackTrace();
                }

                this.urlListener = this.getUrlListener();

                if ( null != this.urlListener ) {
                    this.architectView.registerUrlListener( this.getUrlListener() );
                }

                Log.d("setupAR", "finished");

                return true;
            } else {
                this.architectView = null;
                return false;
            }

        } catch (RuntimeException ex) {
            this.architectView = null;
            Toast.makeText(this, "can't create Architect View", Toast.LENGTH_SHORT).show();
            Log.e( this.getClass().getName(), "Exception in ArchitectView.onCreate()", ex );
        }
        return false;
    }

    /**
     * Get the url of evvivo.
     * @return the url
     * */
    protected String getARchitectWorldPath() {
        String decodedWorldUrl = null;
        try {
            String worldUrl = ServerAPIs.getArUrl(this);
            // Turns percent escapes and plus signs back into characters, so "a%2Fb+c" becomes "a/b
            // c"; the result stays null if UTF-8 is unsupported.
            decodedWorldUrl = URLDecoder.decode(worldUrl, "UTF-8");

            Log.d("decodedUrl", decodedWorldUrl);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this, "Unexpected Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return decodedWorldUrl;
    }

    /**
     * Setup the url listener.
     * */
    protected ArchitectView.ArchitectUrlListener getUrlListener() {
        return new ArchitectView.ArchitectUrlListener() {

            @Override
            public boolean urlWasInvoked(String uriString) {
                boolean check = false;
                try {
                Uri invokedUri = Uri.parse( uriString );

                // a character appeared: store it as collected and tell the user
                if ( invokedUri.getHost().equals("appear") ) {

                    // Integer.valueOf throws on a missing or non-numeric id; the catch below turns
                    // that into a false result, and nothing is recorded.
                    SharedUtils.setGuyGet(SharedUtils.charactersMapping(Integer.valueOf(invokedUri.getQueryParameter("id"))), EvvivoARActivity.this);

                    Toast.makeText(EvvivoARActivity.this, getString(R.string.user_collected) + " " + getString(SharedUtils.getCharacterNameId(Integer.valueOf(invokedUri.getQueryParameter("id")))), Toast.LENGTH_SHORT).show();
                }
                // Reached for any host that is not null, so URLs other than "appear" also report
                // true; a URL with no host throws and yields false.
                check = true;
                } catch (Exception ex){
                    Log.i("AR url listener:", ex.getMessage());
                }
                return check;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAll();
    }

    /**
     * Do action when device resume.
     * */
    protected void resumeAll() {
        Log.d( "resumeAll", this.isFullScreen+"/" + SharedUtils.getARCamera(EvvivoARActivity.this));
        if ( null != this.architectView ) {
            this.architectView.onResume();
            this.arRunning = true;
            if ( null != this.sensorAccuracyListener) {
                this.architectView.registerSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAll();
    }

    /**
     * Do action when device pause.
     * */
    protected void pauseAll() {
        Log.d( "pauseAll", this.isFullScreen+"/" + SharedUtils.getARCamera(EvvivoARActivity.this) );
        // The check keeps a pause that follows no successful resume, or a second pause in a row,
        // from reaching the view.
        if ( this.arRunning ) {
            if ( null != this.architectView ) {
                this.architectView.onPause();
                this.arRunning = false;
                if ( null != this.sensorAccuracyListener) {
                    this.architectView.unregisterSensorAccuracyChangeListener( this.sensorAccuracyListener );
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( null != this.architectView ) {
            this.architectView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if ( null != this.architectView ) {
            this.architectView.onLowMemory();
        }
    }
}
