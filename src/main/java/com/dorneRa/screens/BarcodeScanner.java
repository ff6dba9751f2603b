package com.dorneRa.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorneRa.R;

/**
 * Reads a QR promo code and returns it to the caller as the String extra "Scannedval" with
 * RESULT_OK. There is no camera here: the code is typed into a field in place of the scan.
 */
public class BarcodeScanner extends Activity {

    EditText etScannedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        etScannedValue = (EditText) findViewById(R.id.etScannedValue);
        Button btnScanDone = (Button) findViewById(R.id.btnScanDone);
        btnScanDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etScannedValue.getText().toString().trim();
                if (value.length() == 0)
                    return;
                Intent data = new Intent();
                data.putExtra("Scannedval", value);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
