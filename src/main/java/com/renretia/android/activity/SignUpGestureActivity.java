/*
 * Gesture step of sign-up. Its only wired action is the skip text, which opens HomeActivity and
 * closes this screen.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renretia.android.R;

public class SignUpGestureActivity extends BaseActivity {


    private TextView textviewSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_gesture);

        textviewSkip = findViewById(R.id.txt_skip);

        textviewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing keeps back from returning here, and the zero transitions make the
                // switch instant.
                Intent intent = new Intent(SignUpGestureActivity.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


}
