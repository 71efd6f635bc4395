/*
 * Hosts the event detail fragment under a toolbar and passes the launching intent's "item" string
 * extra on to the fragment under the same key.
 */
package bel.cankayabelediyesi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivityEtkinlikDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etkinlik_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Etkinlik");

        // On a configuration change the fragment manager restores the fragment itself
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // If the intent lacks the extra, the fragment receives a null string under "item".
            arguments.putString("item", getIntent().getStringExtra("item"));
            FragmentEtkinlikDetail fragment = new FragmentEtkinlikDetail();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.etkinlikk_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is handled as a back press.
        onBackPressed();
        return true;
    }
}
