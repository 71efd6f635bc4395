/*
 * Activity that only shows the activity_sample layout.
 */
package bel.cankayabelediyesi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);

    }
}
