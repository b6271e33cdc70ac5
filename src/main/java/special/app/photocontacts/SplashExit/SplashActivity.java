/*
 * Fills the launcher screen with the app list that AppListJSONParser delivers back to
 * OnAppListReceived, whose isExit argument picks the branch: onCreate asks with false for the
 * splash list, and a back press asks with true for the exit list. The exit panel's visibility is
 * the only state between calls, so a back press works as a two-step exit. The app token is sent
 * from onCreate alone.
 */
package special.app.photocontacts.SplashExit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.SplashExit.GCM.SendAppToken;
import special.app.photocontacts.SplashExit.Global.Globals;
import special.app.photocontacts.SplashExit.adapter.ExitAdapter;
import special.app.photocontacts.SplashExit.adapter.SplashAdapter;
import special.app.photocontacts.SplashExit.modal.AppList;
import special.app.photocontacts.SplashExit.parser.AppListJSONParser;

/**
 * Launcher screen: shows the splash app list and opens MainActivity from its start button. Back
 * shows the exit app list before leaving, or leaves at once when that list can't be had.
 */
public class SplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {
    /**
     * Holds the exit panel; onBackPressed reads its visibility to tell whether the exit list is
     * already on screen.
     */
    private View llExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        llExit = findViewById(R.id.ll_exit);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        // The result comes back to OnAppListReceived with isExit false.
        new AppListJSONParser().SelectAllApps(this, "splash", false);
        // The token is sent until a reply with status true has set the preference.
        if (!Globals.getPrefBoolean(this, "token")) {
            new SendAppToken(this).execute();
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit) {
        if (isExit) {
            if (appLists == null) {
                // With no exit list to show, the back press that asked for it simply closes the
                // screen.
                finish();
            } else {
                ((GridView) findViewById(R.id.gv_exit)).setAdapter(new ExitAdapter(this, appLists, true, true));
                // Once visible, the next back press finishes instead of asking again.
                llExit.setVisibility(View.VISIBLE);
            }
        } else if (appLists != null) {
            // A null splash list is ignored, so the list keeps its layout's state.
            RecyclerView recyclerView = findViewById(R.id.rv_splash);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new SplashAdapter(this, appLists));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // The splash stays open under MainActivity, so backing out of it returns here.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btn_exit:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Until the exit list has arrived, each back press sends a new request rather than
        // leaving.
        if (llExit.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            new AppListJSONParser().SelectAllApps(this, "exit", true);
        }
    }
}
