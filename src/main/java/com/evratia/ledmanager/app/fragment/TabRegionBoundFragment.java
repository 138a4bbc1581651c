/*
 * Binds one region's bound strings to four numeric fields, a border switch, a border-width
 * spinner, a color swatch and a layer seek bar. onCreateView inflates and caches the views, and
 * onStart fills them from regionInfo in initData before attaching listeners in initListeners.
 * Field edits are clamped so that x plus width stays within maxWidth and y plus height within
 * maxHeight, using the limits passed in through setLimits. Changes are published on the default
 * EventBus as the bound object, border notifications, color pick requests or RegionPosition swaps.
 * showRect lets the host overwrite the displayed rectangle and the model together.
 */
package com.evratia.ledmanager.app.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.PickColor;
import com.evratia.ledmanager.app.model.RegionBorderColorChangeNotify;
import com.evratia.ledmanager.app.model.RegionPosition;
import com.evratia.ledmanager.ui.ColorSeekBar;
import com.evratia.ledmanager.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Edits one region's bound (x, y, width, height), its border switch, border width and color, and
 * its layer position. Edits go straight into regionInfo.getRegion().bound, and every accepted
 * change is followed by updateRegion on the host AdvancedActivity.
 */
public class TabRegionBoundFragment extends Fragment {

    /**
     * Inflated layout, set in onCreateView; initViews and every listener reach the widgets through
     * it, so it must exist before onStart.
     */
    private View rootView;
    private EditText startXEdit;
    private EditText startYEdit;
    private EditText widthEdit;
    private EditText heightEdit;
    private Spinner boundWidthSpinner;
    private Switch boundSwitch;
    private RelativeLayout boundColorLabel;
    private ImageView colorImage;
    private TextView boundColorPrompt;
    private NestedScrollView scrollView;
    private LinearLayout boundWidthLayout;
    private ImageView borderLine;
    private ImageView buttonToTop;
    private ImageView buttonToBottom;
    private ColorSeekBar layerSeekBar;
    private ImageView layerLabelLine;
    /**
     * Bound values copied as strings from the model in initData; the watchers read the model
     * directly, not these copies.
     */
    private String startX;
    private String startY;
    /**
     * Gates only the log line in setLimits; the other Log calls in this class run unconditionally.
     */
    public static final Boolean logEnabled = false;
    private EditRegionInfo regionInfo;
    /**
     * Number of layers; a count of 1 or less hides the layer controls, otherwise the seek bar
     * spans 0 to layerCount - 1 and progress and layer convert through layerCount - value.
     */
    private int layerCount;
    private TextWatcher startXWatcher;
    private TextWatcher startYWatcher;
    private TextWatcher widthWatcher;
    private TextWatcher heightWatcher;
    /**
     * Set by setLimits and both 0 until it is called; the watchers clamp against whatever is
     * stored here at the time of each edit.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Seek bar progress already reported as RegionPosition events; onProgressChanged steps from it
     * to the new progress, then stores the new progress here.
     */
    private int lastProgress;
    private LinearLayout layerLabel;
    private String width;
    private String height;
    private boolean undoFlag;

    public TabRegionBoundFragment() {
    }

    /**
     * The no-argument constructor leaves regionInfo null. This constructor must be used before onStart()
     * runs, because initData reads regionInfo unconditionally.
     */
    public TabRegionBoundFragment(EditRegionInfo regionInfo, int layerCount) {
        this.regionInfo = regionInfo;
        this.layerCount = layerCount;
    }

    /**
     * Caches every widget from rootView; must run after inflation and before initData and
     * initListeners, which dereference these fields without null checks.
     */
    private void initViews() {
        startXEdit = (EditText) rootView.findViewById(R.id.et_start_x);
        startYEdit = (EditText) rootView.findViewById(R.id.et_start_y);
        widthEdit = (EditText) rootView.findViewById(R.id.et_width);
        heightEdit = (EditText) rootView.findViewById(R.id.et_height);
        boundWidthSpinner = (Spinner) rootView.findViewById(R.id.spinner_bound_width);
        colorImage = (ImageView) rootView.findViewById(R.id.iv_color);
        boundColorPrompt = (TextView) rootView.findViewById(R.id.bound_color_prompt);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        boundSwitch = (Switch) rootView.findViewById(R.id.switch_bound);
        boundWidthLayout = (LinearLayout) rootView.findViewById(R.id.linear_bound_width);
        boundColorLabel = (RelativeLayout) rootView.findViewById(R.id.label_bound_color);
        borderLine = (ImageView) rootView.findViewById(R.id.line);
        buttonToTop = (ImageView) rootView.findViewById(R.id.button_to_top);
        buttonToBottom = (ImageView) rootView.findViewById(R.id.button_to_bottom);
        layerSeekBar = (ColorSeekBar) rootView.findViewById(R.id.layer_seek_bar);
        layerLabelLine = (ImageView) rootView.findViewById(R.id.layer_label_line);
        layerLabel = (LinearLayout) rootView.findViewById(R.id.layer_label);
    }

    /**
     * Copies the region's current state into the widgets: spinner entries from border_style_list,
     * the four bound strings, the color swatch, the switch and the layer seek bar. It runs before
     * initListeners, so on the first start these setText, setChecked and setProgress calls reach
     * no listener of this class.
     */
    private void initData() {
        //  设置spinner的选择数据
        undoFlag = regionInfo.isUndoFlag();
        Log.i("initData", undoFlag+"");
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.border_style_list, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boundWidthSpinner.setAdapter(spinnerAdapter);
        //  获取并设置文本
        startX = regionInfo.getRegion().bound.x;
        startY = regionInfo.getRegion().bound.y;
        width = regionInfo.getRegion().bound.width;
        height = regionInfo.getRegion().bound.height;
        startXEdit.setText(startX.toString());
        startYEdit.setText(startY.toString());
        widthEdit.setText(width.toString());
        heightEdit.setText(height.toString());
        //  设置边框颜色
        String colorStr = regionInfo.getRegion().bound.borderColor;
        int color = CommonUtils.parseColor(colorStr);
        // A color with alpha 0 is shown as a checkerboard with the transparent label, because a
        // fully transparent background fill would show nothing.
        if (Color.alpha(color) == 0) {
            colorImage.setImageResource(R.drawable.ic_checkerboard);
            boundColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            colorImage.setBackgroundColor(color);
            boundColorPrompt.setText("");
        }
        //  判断边框样式设置开关状态
        String boundStateStr = regionInfo.getRegion().bound.borderWidth;
        // Border width "0" means no border, so the switch is off and the width and color rows are
        // hidden. Any other value selects spinner entry width - 1, e.g. "2" selects position 1,
        // which is the inverse of position + 1 in onItemSelected; text that is not a decimal int
        // makes Integer.valueOf throw.
        if ("0".equals(boundStateStr)) {
            boundSwitch.setChecked(false);
            hideBoundOptions();
        } else {
            boundSwitch.setChecked(true);
            int position = Integer.valueOf(boundStateStr) - 1;
            boundWidthSpinner.setSelection(position, false);
        }
        //  初始化图层选择组件
        Log.i("regionLayer",regionInfo.getRegion().layer);
        // With one layer or none there is nothing to reorder, so the layer row and its separator
        // are hidden and the seek bar is left unconfigured.
        if (layerCount <= 1) {
            layerLabelLine.setVisibility(View.GONE);
            layerLabel.setVisibility(View.GONE);
        } else {
            layerSeekBar.setMax(layerCount - 1);
            // Layers grow downward while progress grows upward: with layerCount 4 the max is 3,
            // layer "1" becomes progress 3 at the top and layer "4" becomes progress 0.
            int progress = flipProgress(Integer.valueOf(regionInfo.getRegion().layer));
            layerSeekBar.setProgress(progress);
            // Seeds lastProgress so that the first seek bar change is measured from the loaded
            // position and not from 0.
            lastProgress = layerSeekBar.getProgress();
            // An end button is disabled where no further move is possible; onProgressChanged
            // repeats this check after every change.
            if (layerSeekBar.getProgress() == 0) {
                buttonToBottom.setEnabled(false);
            } else {
                buttonToBottom.setEnabled(true);
            }
            if (layerSeekBar.getProgress() == layerSeekBar.getMax()) {
                buttonToTop.setEnabled(false);
            } else {
                buttonToTop.setEnabled(true);
            }
        }
    }

    /**
     * Wires all widget listeners. They read and write regionInfo.getRegion() at the moment each
     * event fires, so edits land in the shared region object.
     */
    private void initListeners() {
        //  边框颜色选择
        boundColorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickColor pickColor;
                // With no items or a negative display index there is no item to pass, so the
                // request carries null; otherwise it carries the displayed item. In both cases the
                // current border color is parsed and sent as the starting color.
                if (regionInfo.getRegion().items.size() == 0 || regionInfo.getDisplayChild() < 0)
                    pickColor =  new PickColor(PickColor.ACTION_BORDER_COLOR, null, CommonUtils.parseColor(regionInfo.getRegion().bound.borderColor));
                else
                    pickColor =  new PickColor(PickColor.ACTION_BORDER_COLOR, regionInfo.getRegion().items.get(regionInfo.getDisplayChild()), CommonUtils.parseColor(regionInfo.getRegion().bound.borderColor));
                EventBus.getDefault().post(pickColor);
            }
        });
        //  创建EditText的textChangedListener
        startXWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while this field has focus are handled, so setText calls from
                // showRect on an unfocused field are neither written back nor posted here.
                if (startXEdit.hasFocus()) {
                    String string = s.toString();
                    String newValue = "";
                    // An empty field stores "0". A value whose sum with the width exceeds maxWidth
                    // is cut down: with maxWidth 128 and width "64", typing 100 stores "64". Only
                    // the model gets the clamped value; the field keeps the typed text.
                    if ("".equals(string)) {
                        newValue = "0";
                    } else {
                        if (Integer.valueOf(string) + Integer.valueOf(regionInfo.getRegion().bound.width) <= maxWidth) {
                            newValue = s.toString();
                        } else {
                            newValue = String.valueOf(maxWidth - Integer.valueOf(regionInfo.getRegion().bound.width));
                        }
                    }
                    String oldValue = regionInfo.getRegion().bound.x;
                    // Posting and updating only on a real change avoids repeated events when the
                    // clamped result equals the stored value, e.g. typing past the limit twice.
                    if (!newValue.equals(oldValue)) {
                        regionInfo.getRegion().bound.x = newValue;
                        EventBus.getDefault().post(regionInfo.getRegion().bound);
                        ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 0);
                    }
                }
            }
        };
        startYWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the x watcher on the vertical axis: an empty field stores "0", and
                // y is capped at maxHeight minus the stored height, so maxHeight 64 with height
                // "32" turns 50 into "32".
                if (startYEdit.hasFocus()) {
                    String string = s.toString();
                    String newValue = "";
                    if ("".equals(string)) {
                        newValue = "0";
                    } else {
                        if (Integer.valueOf(string) + Integer.valueOf(regionInfo.getRegion().bound.height) <= maxHeight) {
                            newValue = s.toString();
                        } else {
                            newValue = String.valueOf(maxHeight - Integer.valueOf(regionInfo.getRegion().bound.height));
                        }
                    }
                    String oldValue = regionInfo.getRegion().bound.y;
                    if (!newValue.equals(oldValue)) {
                        regionInfo.getRegion().bound.y = newValue;
                        EventBus.getDefault().post(regionInfo.getRegion().bound);
                        ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 0);
                    }
                }
            }
        };
        widthWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Width is clamped against the stored x: with maxWidth 128 and x "100", typing 50
                // stores "28". An empty field stores 0 divided by the region rate, cast to int.
                if (widthEdit.hasFocus()) {
                    String string = s.toString();
                    String newValue = "";
                    if ("".equals(string)) {
                        newValue = String.valueOf((int) (0 / regionInfo.getRate()));
                    } else {
                        if (Integer.valueOf(string) + Integer.valueOf(regionInfo.getRegion().bound.x) <= maxWidth) {
                            newValue = s.toString();
                        } else {
                            newValue = String.valueOf(maxWidth - Integer.valueOf(regionInfo.getRegion().bound.x));
                        }
                    }
                    String oldValue = regionInfo.getRegion().bound.width;
                    if (!newValue.equals(oldValue)) {
                        regionInfo.getRegion().bound.width = newValue;
                        EventBus.getDefault().post(regionInfo.getRegion().bound);
                        ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 0);
                    }
                }
            }
        };
        heightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the width watcher: height is capped at maxHeight minus the stored y, and
                // an empty field uses the same rate-based value.
                if (heightEdit.hasFocus()) {

                    String string = s.toString();
                    String newValue = "";
                    if ("".equals(string)) {
                        newValue = String.valueOf((int) (0 / regionInfo.getRate()));
                    } else {
                        if (Integer.valueOf(string) + Integer.valueOf(regionInfo.getRegion().bound.y) <= maxHeight) {
                            newValue = s.toString();
                        } else {
                            newValue = String.valueOf(maxHeight - Integer.valueOf(regionInfo.getRegion().bound.y));
                        }
                    }
                    String oldValue = regionInfo.getRegion().bound.height;
                    if (!newValue.equals(oldValue)) {
                        regionInfo.getRegion().bound.height = newValue;
                        EventBus.getDefault().post(regionInfo.getRegion().bound);
                        Log.i("afterTextChanged","afterTextChanged");
                        ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 0);
                    }
                }
            }
        };
        //  将变化器添加到组件上
        addTextWatchers();
        //  创建spinner的options selected listener
        boundWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //  重置mOldSelectedRowId，使再次选择同一项时也会回调
                try {
                    // Setting AdapterView's private mOldSelectedRowId makes a re-selection of the
                    // same row fire this callback again, which the switch listener depends on. If
                    // the reflection throws, the stack trace is printed and the selection is still
                    // applied.
                    Field field = AdapterView.class.getDeclaredField("mOldSelectedRowId");
                    field.setAccessible(true);
                    field.setInt(boundWidthSpinner, Integer.MIN_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Spinner position p stores border width p + 1, so the first entry means "1" and
                // "0" is left for the switch being off.
                regionInfo.getRegion().bound.borderWidth = String.valueOf(position + 1);
                Log.i("spinnerBoundWidth",position+"");
                // The current border color is posted as a RegionBorderColorChangeNotify after the
                // new width is stored, followed by updateRegion with the same argument 3 that the
                // switch-off branch uses.
                EventBus.getDefault().post(new RegionBorderColorChangeNotify(CommonUtils.parseColor(regionInfo.getRegion().bound.borderColor)));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 3);
                Log.i("spinnerBoundWidth", "UndospinnerBoundWidth");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //  边框开关状态监听器
        boundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on does not store a width directly: re-selecting the spinner's current
                // position re-runs onItemSelected, which writes position + 1 and calls
                // updateRegion. Switching off stores "0" and updates the region here.
                if (isChecked) {
                    showBoundOptions();
                    boundWidthSpinner.setSelection(boundWidthSpinner.getSelectedItemPosition());
                    Log.i("switchBound",isChecked+""+boundWidthSpinner.getSelectedItemPosition());
                } else {
                    regionInfo.getRegion().bound.borderWidth = "0";
                    hideBoundOptions();
                    Log.i("switchBound",isChecked+"");
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 3);
                }
                // Posted on both branches, after the width has been changed or re-selected.
                EventBus.getDefault().post(new RegionBorderColorChangeNotify(CommonUtils.parseColor(regionInfo.getRegion().bound.borderColor)));
            }
        });
        //  layer seek bar的上下调整
        layerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                /*  通过判断进度值的变化情况来微调regions层级
                    seekbar进度值是从低向上变大，区域层级是从低向上减小，即取反
                 */
                if (seekBar.getProgress() - lastProgress > 1) {
                    while (lastProgress + 1 <= seekBar.getProgress()) {
                        EventBus.getDefault().post(new RegionPosition(String.valueOf(flipLayer(lastProgress)), String.valueOf(flipLayer(lastProgress + 1))));
                        lastProgress += 1;
                    }
                } else if (seekBar.getProgress() - lastProgress < -1) {
                    while (lastProgress - 1 >= seekBar.getProgress()) {
                        EventBus.getDefault().post(new RegionPosition(String.valueOf(flipLayer(lastProgress)), String.valueOf(flipLayer(lastProgress - 1))));
                        lastProgress -= 1;
                    }
                } else {
                    if (lastProgress != seekBar.getProgress()) {
                        EventBus.getDefault().post(new RegionPosition(String.valueOf(flipLayer(lastProgress)), String.valueOf(flipLayer(seekBar.getProgress()))));
                    }
                }
                // Stored after the swaps so the next event starts from here; the loops have
                // already reached this value, but the single-step branch has not.
                lastProgress = seekBar.getProgress();
                if (seekBar.getProgress() == 0) {
                    buttonToBottom.setEnabled(false);
                } else {
                    buttonToBottom.setEnabled(true);
                }
                if (seekBar.getProgress() == seekBar.getMax()) {
                    buttonToTop.setEnabled(false);
                } else {
                    buttonToTop.setEnabled(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Re-syncs the baseline when a drag starts, so the first change during the drag is
                // measured from the current position.
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //  上移按钮的监听器
        buttonToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The baseline is captured first; setting progress to the max then fires
                // onProgressChanged, which turns the jump into one swap per layer up to the top.
                lastProgress = layerSeekBar.getProgress();
                layerSeekBar.setProgress(layerSeekBar.getMax());
            }
        });
        //  下移按钮的监听器
        buttonToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the top button, moving toward progress 0, the bottom layer.
                lastProgress = layerSeekBar.getProgress();
                layerSeekBar.setProgress(0);
            }
        });
    }

    private void addTextWatchers() {
        startXEdit.addTextChangedListener(startXWatcher);
        startYEdit.addTextChangedListener(startYWatcher);
        widthEdit.addTextChangedListener(widthWatcher);
        heightEdit.addTextChangedListener(heightWatcher);
    }

    /**
     * Maps progress 0..layerCount-1 to layers layerCount..1; flipProgress applies the same formula
     * in the other direction, so the two functions are inverses.
     */
    private int flipLayer(int original) {
        return layerCount - original;
    }

    private int flipProgress(int original) {
        return layerCount - original;
    }

    /**
     * Shows the color row, the width row and their separator together; hideBoundOptions hides the
     * same three views.
     */
    public void showBoundOptions() {
        boundColorLabel.setVisibility(View.VISIBLE);
        boundWidthLayout.setVisibility(View.VISIBLE);
        borderLine.setVisibility(View.VISIBLE);
    }

    public void hideBoundOptions() {
        boundColorLabel.setVisibility(View.GONE);
        boundWidthLayout.setVisibility(View.GONE);
        borderLine.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.tab_region_bound_fragment_layout, container, false);
        initViews();
        return rootView;
    }

    /**
     * 设置区域的最大宽度和高度
     */
    public void setLimits(int width, int height) {
        if (logEnabled) {
            Log.i("TabRegionBoundFragment", width + "," + height);
        }
        // The watchers read these values on every edit, so new limits apply to the next keystroke
        // without changing the values already stored.
        maxWidth = width;
        maxHeight = height;
    }

    /**
     * 通过一个矩形来更新边界组件中显示的内容
     */
    public void showRect(Rect rect) {
        // rect.width() and height() are right - left and bottom - top, so Rect(10, 20, 74, 52)
        // shows 10, 20, 64, 32.
        String left = String.valueOf(rect.left);
        String top = String.valueOf(rect.top);
        String width = String.valueOf(rect.width());
        String height = String.valueOf(rect.height());
        Log.i("TabRegionBoundFragment", left + "," + top + "," + width + "," + height);
        // These setText calls fire the watchers, which act only on a focused field; the model is
        // then written directly, with no event posted and no updateRegion call.
        startXEdit.setText(left);
        startYEdit.setText(top);
        widthEdit.setText(width);
        heightEdit.setText(height);
        regionInfo.getRegion().bound.x = left;
        regionInfo.getRegion().bound.y = top;
        regionInfo.getRegion().bound.width = width;
        regionInfo.getRegion().bound.height = height;
        // Places each cursor after the last digit so that further typing appends.
        startXEdit.setSelection(left.length());
        startYEdit.setSelection(top.length());
        widthEdit.setSelection(width.length());
        heightEdit.setSelection(height.length());
    }

    @Override
    public void onStart() {
        // Runs on every start, after onCreateView has cached the views. Data is loaded before this
        // call attaches new listeners, so the initial widget state is set first.
        initData();
        initListeners();
        super.onStart();
    }

}
