/*
 * Lets the user type text for a region item, either creating new content or editing existing text,
 * and reports the result over the default EventBus. onCreate reads the intent extras and tints the
 * status bar, then sets the hint, the toolbar and any prefilled text; onResume focuses the field
 * and shows the keyboard. Pressing finish with non-empty text posts an event and closes the
 * screen; cancel closes it without posting.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.RegionData;
import com.evratia.ledmanager.app.model.SingleTextInfo;

import org.greenrobot.eventbus.EventBus;

/**
 *  单行文本和多行文本
 */
public class SingleTextEditActivity extends AppCompatActivity {
    /**
     * Kept false, so the itemType log in readIntentExtras never runs.
     */
    public static final Boolean DEBUG = false;
    private Boolean singleLineScroll;
    private int itemType;
    private String itemText;
    private int itemPosition;

    private EditText editText;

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
        // Defaults are no scrolling, item type 4, no text and position -1; a non-null itemText
        // marks this as an edit of an existing item rather than new content.
        singleLineScroll = intent.getBooleanExtra("singleline_scroll", false);
        itemType = intent.getIntExtra("itemType", 4);
        itemText = intent.getStringExtra("itemText");
        itemPosition = intent.getIntExtra("itemPosition", -1);
        if (DEBUG) {
            Log.d("SingleTextEditActivity", "itemType: " + itemType);
        }
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.et_content);
        // Type 4 always gets the single-line hint; other types get the generic input hint when
        // scrolling, else the multi-line hint.
        if (itemType == 4) {
            editText .setHint(R.string.single_line_text);
        } else {
            if (singleLineScroll) {
                editText.setHint(getString(R.string.input_text));
            } else {
                editText .setHint(R.string.multi_line_text);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.option_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.input_text);

        if (itemText != null) {
            editText.setText(itemText);
        }
    }

    private void setupExtras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_text_edit_layout);

        readIntentExtras();
        initViews();
        setupExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit_single_text_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_finish:// 添加区域内容
                String content = editText.getText().toString();

                // Empty input posts nothing and leaves the screen open so the user can keep
                // typing.
                if (!TextUtils.isEmpty(content)) {
                    // Edit mode posts only the new text and the position read from the intent, so
                    // a receiver can update that item; with no position extra it carries -1.
                    if (itemText != null) {
                        SingleTextInfo singleTextInfo = new SingleTextInfo();
                        singleTextInfo.setTextContent(content);
                        singleTextInfo.setItemPosition(itemPosition);
                        EventBus.getDefault().post(singleTextInfo);
                    } else {
                        // New content is wrapped in a RegionData carrying the item type and the
                        // text, with goWords set only for scrolling text.
                        RegionData regionData = new RegionData();
                        regionData.setItemType(itemType);
                        if (singleLineScroll) {
                            regionData.setGoWords(true);
                        }

                        SingleTextInfo singleTextInfo = new SingleTextInfo();
                        singleTextInfo.setTextContent(content);
                        regionData.setSingleTextInfo(singleTextInfo);

                        EventBus.getDefault().post(regionData);
                    }

                    finish();
                }
                break;
            case R.id.menu_item_cancel://取消
                finish();
                break;
            default:
                break;
        }

        // Finish and cancel both fall through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested on every resume, not just on creation, so returning to this screen
        // asks for the keyboard again; flag 0 requests no special show mode.
        editText.setFocusable(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
