package com.ixronia.andrd.provisioning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixronia.andrd.R;

/**
 * First screen of an unprovisioned app: create a new account (through the terms of service) or
 * log in to an existing one.
 */
public class ProvisioningBegin extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provisioning_begin);

        findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProvisioningBegin.this, ProvisioningToS.class));
            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProvisioningBegin.this, ProvisioningLogIn.class));
            }
        });
    }
}
