/*
 * Full-screen barcode scanner built on the ZXing embedded CaptureManager, which drives the
 * DecoratedBarcodeView from the layout. onCreate configures the manager from the launching Intent
 * and starts decoding; each lifecycle, key, saved-state and permission callback is forwarded to
 * the manager or the view, so the camera opens, pauses and closes together with the activity.
 */
package br.com.garrero.shoeloja_2.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import br.com.garrero.shoeloja_2.R;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomScannerActivity extends BaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_custom_scanner);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        ViewfinderView viewfinderView = findViewById(R.id.zxing_viewfinder_view);
        viewfinderView.setLaserVisibility(true);

        // Init ZXing
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // With this off, a missing camera permission shows no explanation dialog from the library.
        capture.setShowMissingCameraPermissionDialog(false);
        capture.decode();

    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
