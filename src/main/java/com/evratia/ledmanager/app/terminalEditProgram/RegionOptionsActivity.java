/*
 * Shows a tabbed picker of region content fragments whose tabs and toolbar title depend on the int
 * extra "region_content_type". onCreate sets the layout, reads that extra and tints the status
 * bar, finds the views and installs the toolbar as the action bar, then fills the pager adapter
 * and links the tabs to it. That order matters because page setup uses the pager, tab layout and
 * action bar found earlier. The cancel menu item closes the screen.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.TabPagerAdapter;
import com.evratia.ledmanager.app.region.RegionClockFragment;
import com.evratia.ledmanager.app.region.RegionGoWordFragment;
import com.evratia.ledmanager.app.region.RegionImageOptionFragment;
import com.evratia.ledmanager.app.region.RegionSingleLineFragment;

public class RegionOptionsActivity extends AppCompatActivity {
    private int contentType;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * On KitKat and later the status bar is first made translucent, then the systembartint tint is
     * enabled with the status_color resource.
     */
    private void setStatusBarColor(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setTranslucentStatus(activity, true);
        }
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_color);  // 设置一个颜色给系统栏
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves other window flags as they
        // were; the one caller here passes true.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void readIntentExtras() {
        setStatusBarColor(this);
        Intent intent = getIntent();
        // A missing extra gives -1, which matches no branch in setupPages and leaves the pager
        // without pages.
        contentType = intent.getIntExtra("region_content_type", -1);
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.option_toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupPages() {
        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        // The adapter is attached before any fragment is added, so notifyDataSetChanged at the end
        // tells the pager its page set changed after attachment.
        viewPager.setAdapter(adapter);

        // 节目
        if (contentType == 0) {
            getSupportActionBar().setTitle(R.string.program_type);
            adapter.addFragment(new RegionImageOptionFragment(), getResources().getString(R.string.album));
            adapter.addFragment(new RegionSingleLineFragment(), getResources().getString(R.string.text));
            adapter.addFragment(new RegionClockFragment(2), getResources().getString(R.string.clock));
            adapter.addFragment(new RegionGoWordFragment(), getResources().getString(R.string.graphic_go_words));
        }
        // 节目
        else if (contentType == 1) {
            getSupportActionBar().setTitle(R.string.program_type);
            adapter.addFragment(new RegionImageOptionFragment(), getResources().getString(R.string.album));
            adapter.addFragment(new RegionSingleLineFragment(), getResources().getString(R.string.text));
            adapter.addFragment(new RegionClockFragment(2), getResources().getString(R.string.clock));
        }
        // 字幕
        else if (contentType == 2) {
            getSupportActionBar().setTitle(R.string.program_type);
            adapter.addFragment(new RegionGoWordFragment(), getResources().getString(R.string.graphic_go_words));
        }
        // 图文走字
        else if (contentType == 6) {
            // Types 6, 3, 4 and 5 each show a single tab under the change-content title; 3 and 4
            // pass their type on to the image fragment, and 6 builds the go-words fragment with
            // true.
            getSupportActionBar().setTitle(R.string.str_change_content);
            adapter.addFragment(new RegionGoWordFragment(true), getResources().getString(R.string.graphic_go_words));
        }
        else if (contentType == 3) {
            getSupportActionBar().setTitle(R.string.str_change_content);
            adapter.addFragment(new RegionImageOptionFragment(3), getResources().getString(R.string.album));
        }
        else if (contentType == 4) {
            getSupportActionBar().setTitle(R.string.str_change_content);
            adapter.addFragment(new RegionImageOptionFragment(4), getResources().getString(R.string.album));
        }
        // 时钟
        else if (contentType == 5) {
            getSupportActionBar().setTitle(R.string.str_change_content);
            // The clock kind comes from a second extra and defaults to 2, the same value types 0
            // and 1 use.
            int actClockType = getIntent().getIntExtra("action_clock_type", 2);
            adapter.addFragment(new RegionClockFragment(actClockType), getResources().getString(R.string.clock));
        }

        // Tabs are created from the adapter's pages and titles, so this runs after every
        // addFragment call.
        tabLayout.setupWithViewPager(viewPager);
        adapter.notifyDataSetChanged();
    }

    private void setupExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_option_layout);

        readIntentExtras();
        initViews();

        setupPages();
        setupExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_region_options_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_cancel://取消
                finish();
                break;
            default:
                break;
        }

        // Cancel still falls through to the superclass, whose result is returned for every item.
        return super.onOptionsItemSelected(item);
    }
}
