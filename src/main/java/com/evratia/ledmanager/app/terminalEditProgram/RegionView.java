/*
 * Shows one region of a program page as a FrameLayout, placed from the region's bound strings
 * scaled by rate, and plays the region's items one at a time through a ProgramItemsAdapter,
 * stacking each new item view on top. Adding, replacing, changing or removing items edits
 * region.items, refreshes the adapter, picks the child to show and reports the region through
 * activity.updateRegion. Outside edit mode older children are pruned and playback advances when an
 * item finishes. In edit mode children are kept and EditRegionInfo and
 * RegionViewDisplayChangedNotify go out on EventBus instead. Call setRate, then setRegion and
 * setActivity, before attaching or editing.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.BeginEditNewContentNotify;
import com.evratia.ledmanager.app.model.ChangeItem;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemChangeNotify;
import com.evratia.ledmanager.app.model.PostEditBorderRectF;
import com.evratia.ledmanager.app.model.ReLayoutRegionViewNotify;
import com.evratia.ledmanager.app.model.RegionData;
import com.evratia.ledmanager.app.model.RegionViewDisplayChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.AnalogClock;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.ClockFaceStyle;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.DateTextStyle;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.DigitalClockConfig;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.Effect;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.FileSourceInfo;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.HourScale;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.HourTextStyle;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.InEffect;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.Item;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.LogFontInfo;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.MinuteScale;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.MultiPicInfo;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.Region;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.ScrollPicInfo;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.TextStyle;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.TitleTextStyle;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson.WeekTextStyle;
import com.evratia.ledmanager.app.terminalEditProgram.edit.EditBorderView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemVideoView;
import com.evratia.ledmanager.util.CommonUtils;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegionView extends FrameLayout implements ItemViewCallback {

	private static final int[] fontSizes = new int[] { 2, 3, 4, 5, 6, 7, 8, 9,
			10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
			41, 42, 43, 44, 45, 46, 47, 48 };
	/**
	 * Model being shown; items holds the playlist and bound holds position, size and border as
	 * strings that are parsed on each layout and each draw.
	 */
	protected Region region;
	private boolean editMode;
	/**
	 * Index of the item whose view was added last; -1 means none, which also keeps
	 * setDisplayedChild(0) from being skipped as a repeat.
	 */
	private int displayedChild = -1, lastChild = -1;
	private int realAnimationType = 0;
	private BorderDrawable borderDrawable;
	private ProgramItemsAdapter adapter;
	/**
	 * Set through setRate before setRegion, because setRegion scales the layout by it and passes
	 * it into the new adapter; a later change reaches only the next applyRegionLayout.
	 */
	private float rate = 1; // paint x,y,width,height according to this rate
	/**
	 * Mirrors the color last given to setBackColor; 0 means this region currently has no color of
	 * its own, either because none was set or because it was handed to the page.
	 */
	private int backgroundColor;
	/**
	 * Shared by every BorderDrawable; each new drawable overwrites its style, color and, for
	 * widths of 2 or less, its stroke width.
	 */
	private Paint borderPaint = new Paint();
	Random random = new Random();
	/**
	 * True only while applyChangedItem redraws the current item, so setDisplayedChild does not
	 * return early on an unchanged index.
	 */
	private boolean forceShow;
	/**
	 * Must be set before any item edit, since addItems, replaceItems, removeItem and
	 * applyChangedItem all end by calling updateRegion on it.
	 */
	private AdvancedActivity activity;
	/**
	 * Unscaled bound size, refreshed by applyRegionLayout; multiply by rate for pixels.
	 */
	private int regionWidth;
	private int regionHeight;
	/**
	 * Set by replaceItems to whether the list was empty before it added items;
	 * setLineScrollDisplayedChild adds its view only when this is true.
	 */
	private boolean isFirstItem = false;
	/**
	 * Page that owns this region; it receives background colors handed off by this view and
	 * supplies fresh ones and the edit border.
	 */
	private PageView pageView;
	private EditBorderView editBorderView;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; showNext refuses to advance while
	 * false.
	 */
	private boolean attached;
	private Context context;

	public RegionView(Context context) {
		super(context);
		this.context = context;
	}

	public RegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RegionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Copies back color, text color and font height from the first item whose Text is a single
	 * space and returns that index, or -1 without touching item. Type is not checked, so a clock
	 * item, whose Text applyClockDefaults sets to " ", can also match.
	 */
	private int copyStyleFromBlankItem(Item item) {
		for (int i = 0; i < region.items.size(); i++) {
			Item oneItem = region.items.get(i);
			if (oneItem.Text.equals(" ")) {
				item.setBackColor(oneItem.getBackColor());
				item.TextColor = oneItem.TextColor;
				item.LogFont.height = oneItem.LogFont.height;
				return i;
			}
		}

		return -1;

	}

	/**
	 * Builds a fresh Item for a type code: 2, 3 and 6 take text as the media file path, 4 and 5
	 * take it as the text, and 9 stores it in IsAnolog. Any other code returns an Item with only
	 * Type set.
	 */
	private Item createInitialItem(int itemType, String text) {
		Log.i("RegionView", "getInitialItem. itemType= " + itemType
				+ ", action = " + text);
		Item item = new Item();
		item.Type = String.valueOf(itemType);

		switch (itemType) {
		// picture, video, gif
		case 2:
		case 3:
		case 6:
			item.inEffect = new InEffect("1", "500");
			item.ReserveAS = "0";
			item.FileSource = new FileSourceInfo("0", text, "");
			// the item views and property tabs parse these as numbers (the views' own defaults)
			item.Duration = "5000";
			item.PlayTimes = "1";
			item.Alhpa = "1";
			break;

		// text
		case 4:
		case 5:
			item.inEffect = new InEffect("0", "500");
			item.ReserveAS = "0";
			item.Text = text;
			// inEffect must already be set, because applyDefaultTextStyle writes inEffect.time.
			applyDefaultTextStyle(item);
			break;
		// clock
		case 9:
			item.inEffect = new InEffect("0", "500");
			item.ReserveAS = "0";
			item.IsAnolog = text;
			applyClockDefaults(item);
			break;
		}

		return item;
	}

	/**
	 * Stores r as-is into bound. applyRegionLayout then multiplies by rate. A null r or region
	 * does nothing.
	 */
	private void updateRegionRect(Rect r) {
		if (region != null && r != null) {
			region.bound.x = String.valueOf(r.left);
			region.bound.y = String.valueOf(r.top);
			region.bound.width = String.valueOf(r.width());
			region.bound.height = String.valueOf(r.height());
			Log.d("RegionView", "updateRegionRect. region= " + region);
		}

	}

	/**
	 * Overwrites colors, scrolling, timing and font with fixed defaults, including font height 16;
	 * callers adjust afterwards, for example replaceItems raises the placeholder's height to 32
	 * and copyStyleFromBlankItem copies a height from an existing blank item.
	 */
	private void applyDefaultTextStyle(Item item) {
		item.TextColor = "0xFFFFFFFF";
		item.setBackColor("0x00000000");
		item.BeGlaring = "0";

		MultiPicInfo ms = new MultiPicInfo();
		ms.stayTime = "6000";
		item.MultiPicInfo = ms;

		ScrollPicInfo ss = new ScrollPicInfo();
		ss.OnePicDuration = "6000";
		item.ScrollPicInfo = ss;

		item.IsScroll = "0";
		item.IsHeadConnectTail = "0";
		item.RepeatCount = "1";
		item.IsScrollByTime = "1";
		item.Speed = "60";
		item.SpeedByFrame = "1.0";
		item.IfSpeedByFrame = "0";
		item.PlayLength = "6000";
		item.PlayTimes = "1";

		item.inEffect.time = "500";

		LogFontInfo fi = new LogFontInfo();
		fi.height = "16";
		fi.weight = "0";
		fi.italic = "0";
		fi.underline = "0";
		fi.faceName = "default";
		item.LogFont = fi;

		// Only type 5 gets a default alignment, and only when none is set yet; type 4 keeps
		// whatever the Item already holds.
		if (item.Type.equals("5") && item.CenteralAlign.equals("")) {
			item.CenteralAlign = "0";
		}

	}

	/**
	 * Marks the child at position index as top and all others as not top; an index outside the
	 * children, such as -1, leaves every child unmarked. Every child must be a ProgramItemHolder
	 * because of the casts.
	 */
	private void setTopItemByIndex(int index) {
		if (getChildCount() > 0) {
			for (int i = 0; i <= getChildCount() - 1; i++) {

				if (index == i) {
					ProgramItemHolder holder = (ProgramItemHolder) getChildAt(i);
					holder.setTopItemView(true);
				} else {
					ProgramItemHolder holder = (ProgramItemHolder) getChildAt(i);
					holder.setTopItemView(false);
				}

			}
		}

	}

	/**
	 * Fills every clock setting with fixed defaults. Text is set to a single space, which is what
	 * lets copyStyleFromBlankItem match a clock item.
	 */
	private void applyClockDefaults(Item item) {
		item.Name = "Clock";
		item.setBackColor("0x00000000");
		item.Duration = "30000";
		item.effect = new Effect("0", "0");
		item.Text = " ";
		item.ZoneDescripID = "IDS_TIMEZONE76";

		DigitalClockConfig config = new DigitalClockConfig();
		config.dateStyle = "1";
		config.showFlags = "2623";
		config.FontName = "Default";
		config.FontWeight = "400";
		config.fontSize = "16";
		config.textColor = "4294967295";
		config.italic = "0";
		config.underline = "0";
		config.StrikeOut = "0";
		config.CharSet = "134";
		item.DigitalClock = config;

		AnalogClock ac = new AnalogClock();
		ac.Style = "0";
		ac.flags = "327680";
		ac.hourHandColor = "0xFFFF0000";
		ac.minuteHandColor = "0xFF00FF00";
		ac.secondHandColor = "0xFF0000FF";
		ac.ShowHour = "0";
		ac.ShowWeek = "0";
		ac.ShowDate = "0";
		ac.ShowText = "0";

		ClockFaceStyle cts = new ClockFaceStyle();
		cts.hourScaleFont = new HourTextStyle("16", "0", "0", "0", "400", "0",
				"0", "0", "134", "0", "0", "0", "Default");
		cts.HourColor = "4294967295";
		cts.weekFont = new WeekTextStyle("16", "0", "0", "0", "400", "0",
				"0", "0", "134", "0", "0", "0", "Default");
		cts.weekColor = "4294967295";
		cts.dateFont = new DateTextStyle("16", "0", "0", "0", "400", "0",
				"0", "0", "134", "0", "0", "0", "Default");
		cts.dateColor = "4294967295";
		cts.fixedTextFont = new TextStyle("16", "0", "0", "0", "400", "0", "0",
				"0", "134", "0", "0", "0", "Default");
		cts.fixedTextColor = "4294967295";
		cts.TitleFont = new TitleTextStyle("16", "0", "0", "0", "400", "0",
				"0", "0", "134", "0", "0", "0", "Default");

		ac.textStyles = cts;

		item.AnologClock = ac;

		item.HhourScale = new HourScale("0xFFFF0000", "0", "4", "4");
		item.MinuteScale = new MinuteScale("0xFF00FF00", "0", "2", "2");

	}

	/**
	 * Parses the bound strings, so a non-numeric value throws NumberFormatException here. Sizes
	 * are stored unscaled, while the layout params get scaled values truncated toward zero: width
	 * 128 and x 3 at rate 2.5 give 320 pixels wide at x 7.
	 */
	public void applyRegionLayout() {
		setRegionWidth(Integer.parseInt(region.bound.width));
		setRegionHeight(Integer.parseInt(region.bound.height));

		int x = Integer.parseInt(region.bound.x);
		int y = Integer.parseInt(region.bound.y);

		Log.i("setupRegionLayout", "setupRegionLayout. relative width="
				+ getRegionWidth() + ", height=" + getRegionHeight() + ", x="
				+ x + ", y=" + y + ", absolute width=" + rate * getRegionWidth()
				+ ", height=" + rate * getRegionHeight() + ", x=" + rate * x
				+ ", y=" + rate * y);

		// Replaces any earlier params; x and y become the position inside the parent, which is why
		// the params are AbsoluteLayout ones.
		setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int) (rate * getRegionWidth()),
				(int) (rate * getRegionHeight()), (int) (rate * x),
				(int) (rate * y)));

		// Runs last so the border drawable is sized from the bound just applied.
		updateBorder();

	}

	/**
	 * Called from applyRegionLayout and on every dispatchDraw, so a changed bound.borderWidth or
	 * borderColor shows on the next frame. A borderWidth that fails to parse counts as 0.
	 */
	private void updateBorder() {
		if (region.bound != null) {
			int borderWidth = 0;
			try {
				borderWidth = Integer.parseInt(region.bound.borderWidth);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (borderWidth > 0) {
				// Padding equals the unscaled border width, keeping children inside the border.
				setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
				int regionWidth = 0;
				int regionHeight = 0;
				try {
					regionWidth = Integer.parseInt(region.bound.width);
					regionHeight = Integer.parseInt(region.bound.height);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// A new drawable is built on each call with a positive width, sized from the
				// scaled bound: width "100", height "40" at rate 1.5 give 150 by 60.
				borderDrawable = new BorderDrawable(
						(int) (regionWidth * rate),
						(int) (regionHeight * rate), borderWidth,
						CommonUtils.parseColor(region.bound.borderColor));
			}

			// When the width drops to 0, the old drawable is kept. Its draw checks
			// bound.borderWidth again, so nothing is painted.
			if (borderDrawable != null)
				borderDrawable.invalidateSelf();

		}

	}

	/**
	 * Does not add a view or change displayedChild; itemIndex is only forwarded in the
	 * EditRegionInfo posted in edit mode, and outside edit mode the call just prunes older
	 * children.
	 */
	public void showItemAt(int itemIndex) {

		if (editMode) {
			EventBus.getDefault().post(
					new EditRegionInfo(region, itemIndex, RegionView.this,
							false));
			EventBus.getDefault().post(
					new RegionViewDisplayChangedNotify());
		} else {
			removeStaleViews();
		}

	}

	// 创建第一个item, 如果有，显示第一个
	private void setupItems() {
		// Runs from onAttachedToWindow. If displayedChild is already 0, setDisplayedChild(0)
		// returns early, so reattaching while item 0 is shown adds no second view.
		Log.i("RegionView", "setupItems. ");
		if (region.items.size() > 0) {
			Log.i("RegionView",
					"setupItems. [ to display the first item view...");
			setDisplayedChild(0);
		} else {
			Log.e("RegionView", "setupItems. [XNo item.");
		}
	}

	/**
	 * Stores the rectangle in bound before applyRegionLayout reads it back, makes the region
	 * visible again and leaves edit mode; it neither prunes children nor restarts playback.
	 */
	public void updateRegionRectAndShow(Rect r) {
		updateRegionRect(r);
		applyRegionLayout();

		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}

		setEditMode(false);
	}

	/**
	 * Called when an item view finishes playing; the view is used only for logging. In edit mode
	 * playback stays on the current item until edit mode ends.
	 */
	@Override
	public void accept(View item) {

		Log.d("RegionView", "onPlayFinished. view= " + item
				+ ", mDisplayedChild= " + displayedChild + ", mIsInEditMode= "
				+ editMode);
		if (!editMode) {
			showNext();
		} else {
			Log.i("RegionView",
					"this regionView is in editing mode, do not show next until exit edit mode.");
		}
	}

	/**
	 * A position at or past items.size() is ignored. Action 0 reads the first entry of the media
	 * list, so that list must not be empty.
	 */
	public void applyChangedItem(ChangeItem changeItem) {
		if (changeItem.getItemPosition() < region.items.size()) {
			switch (changeItem.getAction()) {
			case 0:
				// A cropped picture stores the cropped file's path instead of the original one.
				if (changeItem.getLocalMediaList().get(0).isCut()) {
					region.items
							.get(changeItem.getItemPosition()).FileSource.path = changeItem
							.getLocalMediaList().get(0).getCutPath();
				} else {
					region.items
							.get(changeItem.getItemPosition()).FileSource.path = changeItem
							.getLocalMediaList().get(0).getPath();
				}

				break;

			case 1:
				region.items
						.get(changeItem.getItemPosition()).IsAnolog = String
						.valueOf(changeItem.getClockType());
				break;

			default:
				break;
			}
			// The adapter is refreshed before setDisplayedChild so the view it builds reflects the
			// new path or clock type.
			activity.updateRegion(RegionView.this, region, 2);
			getAdapter().setRegion(region);
			getAdapter().notifyDataSetChanged();

			// Without forceShow, setDisplayedChild would return because the index equals
			// displayedChild; with it a fresh view of the same item, say item 2, is stacked on
			// top.
			forceShow = true;
			setDisplayedChild(displayedChild);
			forceShow = false;
			EventBus.getDefault().post(
					new ItemChangeNotify());
		}

	}

	/**
	 * Builds items for a singleline_scroll region, setting that type on every call with non-null
	 * data. Media, only accepted in edit mode, is appended and the blank text placeholder moved to
	 * the end; a type 5 text replaces the blank placeholder or is appended.
	 */
	public void replaceItems(RegionData regionData) {

		if (regionData != null) {
			region.type = "singleline_scroll";
			Item createItem = null;
			if (editMode && regionData.getLocalMedias() != null
					&& regionData.getLocalMedias().size() > 0) {
				if (region.items.size() == 0) {
					isFirstItem = true;

				} else {
					isFirstItem = false;
				}

				for (com.luck.picture.lib.entity.LocalMedia localMedia : regionData.getLocalMedias()) {
					Log.i("RegionView", "localMedia.mimeType= "
							+ localMedia.getMimeType() + ", path= " + localMedia.getPath());
					// Mime types 0 and 1 become picture items (type 2) and 2 becomes video (type
					// 3); unlike addItems there is no gif check.
					switch (localMedia.getMimeType()) {
					case 0:
					case 1:
						if (localMedia.isCut()) {
							createItem = createInitialItem(2, localMedia.getCutPath());
						} else {
							createItem = createInitialItem(2, localMedia.getPath());
						}

						break;

					case 2:
						createItem = createInitialItem(3, localMedia.getPath());
						break;

					}

					if (createItem != null)
						region.items.add(createItem);

				}

				// With no text item a blank one of height 32 is added. If a blank one exists it is
				// rebuilt at the end, so [" ", pic] plus a video becomes [pic, video, " "].
				if (!hasTextItem()) {
					createItem = createInitialItem(5, " ");
					createItem.LogFont.height = "32";
					region.items.add(createItem);
				} else if (findBlankTextItemIndex() != -1) {

					createItem = createInitialItem(5, " ");
					copyStyleFromBlankItem(createItem);
					region.items.remove(findBlankTextItemIndex());
					region.items.add(createItem);
				}

			} else if (regionData.getItemType() == 5) {
				if (region.items.size() == 0) {
					isFirstItem = true;

				} else {
					isFirstItem = false;
				}

				createItem = createInitialItem(5, regionData
								.getSingleTextInfo().getTextContent());
				if (createItem != null) {

					// find if has the blank text item,copy it to the new item

					if (copyStyleFromBlankItem(createItem) != -1) {

						region.items.set(copyStyleFromBlankItem(createItem),
								createItem);
					} else {
						region.items.add(createItem);
					}

				}

			}

			// Once the region holds items, its own background color is handed to the page and its
			// own color is cleared to 0.
			if (region.items.size() > 0 && getBackgroundColor() != 0) {
				pageView.addBgColor(this.getBackgroundColor());
				this.setBackColor(0);

			}

			getAdapter().setRegion(region);
			getAdapter().notifyDataSetChanged();
			// Aims at the last item; setLineScrollDisplayedChild then shifts displayedChild to the
			// first text item.
			setLineScrollDisplayedChild(getAdapter().getCount() - 1);
			activity.updateRegion(RegionView.this, getRegion(), 2);
		}

	}

	/**
	 * Index of the first type 5 item whose Text is a single space, or -1; unlike
	 * copyStyleFromBlankItem it ignores other types.
	 */
	private int findBlankTextItemIndex() {
		for (int i = 0; i < region.items.size(); i++) {
			Item oneItem = region.items.get(i);

			if (oneItem.Type.equals("5")) {
				if (oneItem.Text.equals(" ")) {

					return i;

				}
			}

		}

		return -1;

	}

	/**
	 * Must run before the view is attached, because onAttachedToWindow reads region.items.
	 * pageView and region are stored before applyRegionLayout reads them, and the adapter receives
	 * the current rate.
	 */
	public void setRegion(PageView pageView, Region region) {
		LayoutTransition transitioner = new LayoutTransition();
		// With the four other transition types disabled only APPEARING stays on, so new item views
		// animate in while removals and size changes happen at once.
		this.setLayoutTransition(transitioner);
		transitioner.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
		transitioner.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		transitioner.disableTransitionType(LayoutTransition.CHANGING);
		transitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
		Log.i("RegionView", "setRegion. pageView, region, transitioner="
				+ transitioner + ", this= " + this + ", parent= "
				+ getParent());

		if (region.bound != null) {
			int borderWidth = 0;
			try {
				borderWidth = Integer.parseInt(region.bound.borderWidth);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (borderWidth > 0) {
				setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
			}
		}

		this.pageView = pageView;
		this.region = region;
		applyRegionLayout();

		setAdapter(new ProgramItemsAdapter(getContext(), region.items, region,
				rate, RegionView.this, pageView));

		Log.i("RegionView", "setRegion. mRegion= " + region + ", items.size= "
				+ region.items.size() + ", getAdapter().getCount= "
				+ getAdapter().getCount());

	}

	private ProgramItemsAdapter getAdapter() {
		return adapter;
	}

	private void setAdapter(ProgramItemsAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Removes every child but the last one, which is the most recently added item view, going
	 * backwards so removals do not shift the children still to visit. With fewer than two children
	 * nothing is removed.
	 */
	public void removeStaleViews() {

		if (getChildCount() < 2) {
			Log.d("RegionView",
					"setDisplayedChild. [First item, do not remove after animation end. getChildCount()="
							+ getChildCount());
		} else {
			for (int i = getChildCount() - 2; i >= 0; i--) {
				View view = getChildAt(i);

				if (view != null) {
					removeView(view);
				}
			}

		}
	}

	/**
	 * Overrides View.isInEditMode, which the framework defines as the layout-tool preview flag; on
	 * this view it reports the region editing flag to every caller.
	 */
	@Override
	public boolean isInEditMode() {
		return this.editMode;
	}

	/**
	 * Returns the last child, the most recently added view, except in singleline_scroll regions,
	 * where it always returns null, as it does with no children.
	 */
	public ProgramItemHolder getTopItemView() {
		// only in region which doesn't do the single line scrolling
		if (getChildCount() > 0 && !region.type.equals("singleline_scroll")) {
			return (ProgramItemHolder) getChildAt(getChildCount() - 1);
		} else {
			return null;
		}

	}

	/**
	 * Removes one item and keeps the display consistent. An out-of-range index changes nothing but
	 * updateRegion is still called.
	 */
	public void removeItem(int itemIndex) {

		// Built before removal so, in singleline_scroll regions, it can take the removed item's
		// colors; the LogFont object itself is shared, not copied.
		Item item = createInitialItem(5, " ");

		Log.i("RegionView",
				"removeItem mRegion.Items.size= " + region.items.size()
						+ ", itemIndex= " + itemIndex + ", mDisplayedChild= "
						+ displayedChild);
		if (region.items.size() > itemIndex) {

			if (region.type.equals("singleline_scroll")) {
				item.setBackColor(region.items.get(itemIndex).getBackColor());
				item.TextColor = region.items.get(itemIndex).TextColor;
				item.LogFont = region.items.get(itemIndex).LogFont;
				Log.i("removeItem",
						(item.LogFont == null)
								+ ","
								+ (region.items.get(itemIndex).LogFont == null));
			}
			region.items.remove(itemIndex);
			if (region.type.equals("singleline_scroll")) {
				// A singleline_scroll region always keeps a text item; removing the last one
				// appends the blank placeholder.
				if (!hasTextItem()) {

					region.items.add(item);
					getAdapter().setRegion(region);
					getAdapter().notifyDataSetChanged();

				}
			}

			if (region.items.size() == 0) {
				this.setBackColor(pageView.getNewBgColorOfRegionView());
			}

			getAdapter().notifyDataSetChanged();
			Log.i("RegionView",
					"remove Item, after notify adapter, adapter.getCount= "
							+ getAdapter().getCount());

			int oldDisplayedChild = displayedChild;

			// Shifts the index so it still names the same item, or the one before a removed
			// current item. With 4 items showing 2, removing 2 leaves 1 and then shows index 2,
			// the old item 3; removing 0 leaves 1 showing the same item.
			if (itemIndex <= displayedChild) {
				displayedChild--;
			}

			if (itemIndex == oldDisplayedChild) {
				if (region.type.equals("singleline_scroll")) {
					setLineScrollDisplayedChild(displayedChild + 1);
				} else {
					setDisplayedChild(displayedChild + 1);
				}

			}

			if (getAdapter().getCount() == 0 && getChildCount() > 0) {
				removeAllViews();
				EventBus.getDefault().post(
						new RegionViewDisplayChangedNotify());
			}

			// When the shown item itself was removed and items remain, the redisplay above already
			// posted EditRegionInfo in edit mode, so it is posted here only in the other cases.
			if (itemIndex != oldDisplayedChild || getAdapter().getCount() == 0) {
				EventBus.getDefault().post(
						new EditRegionInfo(region, displayedChild,
								RegionView.this));
			}

		}
		activity.updateRegion(RegionView.this, getRegion(), 2);
	}

	// marks the last child view as the top one
	private void markTopItemView() {
		if (getChildCount() > 0) {
			ProgramItemHolder lastholder = (ProgramItemHolder) getChildAt(getChildCount() - 1);
			lastholder.setTopItemView(true);
			for (int i = 0; i < getChildCount() - 1; i++) {
				ProgramItemHolder holder = (ProgramItemHolder) getChildAt(i);
				holder.setTopItemView(false);
			}
		}
	}

	/**
	 * Appends items for the data without changing the region type, then shows the last one. Media
	 * is only accepted in edit mode; otherwise the item type selects one text (4 or 5) or clock
	 * (9) item.
	 */
	public void addItems(RegionData regionData) {

		if (regionData != null) {

			Item createItem = null;

			if (editMode && regionData.getLocalMedias() != null
					&& regionData.getLocalMedias().size() > 0) {
				for (com.luck.picture.lib.entity.LocalMedia localMedia : regionData.getLocalMedias()) {
					Log.i("RegionView", "addItems: localMedia.mimeType= "
							+ localMedia.getMimeType() + ", path= " + localMedia.getPath());

					switch (localMedia.getMimeType()) {
					case 0:
					case 1:
						if (localMedia.isCut()) {
							createItem = createInitialItem(2, localMedia.getCutPath());
						} else {
							// The extension is what follows the last dot, compared
							// case-insensitively, so "anim.GIF" becomes type 6. A path with no dot
							// uses the whole path, which is not "gif".
							String fileType = localMedia.getPath().substring(localMedia.getPath().lastIndexOf(".") + 1);
							Log.d("RegionView", "addItems: file type: " + fileType);
							if ("gif".equalsIgnoreCase(fileType)) {
								createItem = createInitialItem(6, localMedia.getPath());
							} else {
								createItem = createInitialItem(2, localMedia.getPath());
							}
						}

						break;
					case 2:
						createItem = createInitialItem(3, localMedia.getPath());
						break;

					}

					if (createItem != null)
						region.items.add(createItem);

				}
			} else if (regionData.getItemType() == 4) {

				createItem = createInitialItem(4,
						regionData.getSingleTextInfo().getTextContent());
				if (createItem != null)
					region.items.add(createItem);

			} else if (regionData.getItemType() == 5) {

				createItem = createInitialItem(5,
						regionData.getSingleTextInfo().getTextContent());
				if (createItem != null)
					region.items.add(createItem);
			} else if (regionData.getItemType() == 9) {

				createItem = createInitialItem(9,
						String.valueOf(regionData.getIsAnalogClock()));
				if (createItem != null)
					region.items.add(createItem);

			}

			if (region.items.size() > 0 && getBackgroundColor() != 0) {
				pageView.addBgColor(this.getBackgroundColor());
				this.setBackColor(0);

			}
			getAdapter().notifyDataSetChanged();
			Log.i("RegionView",
					"after update, adapter.items count= "
							+ getAdapter().getCount());
			// The index of the last item, which is the newest one since every branch appends.
			setDisplayedChild(getAdapter().getCount() - 1);
			activity.updateRegion(RegionView.this, getRegion(), 2);

		}
	}

	/**
	 * True when any item has Type "5", wherever it sits in the list.
	 */
	private Boolean hasTextItem() {
		Boolean hasText = false;
		for (int i = 0; i < region.items.size(); i++) {
			Item oneItem = region.items.get(i);

			if (oneItem.Type.equals("5")) {

				hasText = true;
				break;

			}
		}
		return hasText;

	}

	/**
	 * Same hand-off as in addItems and replaceItems: the page takes this region's color and the
	 * region's own color becomes 0, but only while it holds items.
	 */
	public void clearBackground() {
		if (region.items.size() > 0 && getBackgroundColor() != 0) {
			pageView.addBgColor(this.getBackgroundColor());
			this.setBackColor(0);
		}
	}

	/**
	 * Advances by one; setDisplayedChild wraps past the end to 0. With one item, displayedChild 0
	 * asks for 1, which wraps to 0 and still adds a fresh view because 1 differs from 0.
	 */
	public void showNext() {
		if (!attached) {
			Log.d("RegionView",
					"showNext. [Was detached, do not showNext. RegionView="
							+ this);
			return;
		}
		setDisplayedChild(displayedChild + 1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with unregister in onDetachedFromWindow, so the @Subscribe methods receive events
		// only while attached.
		EventBus.getDefault().register(this);
		attached = true;
		setupItems();

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 50);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("RegionView", "onClick.");
				// The parent must be a PageView or this cast fails on click.
				PageView pageView = (PageView) getParent();
				pageView.onChildClick(RegionView.this);
				// post to update
				EventBus.getDefault().post(new PostEditBorderRectF(getRegionRect()));

			}
		});

	}

	/**
	 * In edit mode keeps only the newest child and hides the region. With EventBus's default
	 * thread mode it runs on the posting thread.
	 */
	@Subscribe
	public void onBeginEditNewContent(BeginEditNewContentNotify notify) {
		if (isInEditMode()) {
			removeStaleViews();
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the frame from the last layout pass in parent coordinates; translation, which getX and
	 * getY include, does not affect it.
	 */
	public RectF getRegionRect() {
		Log.i("RegionView", "resetRegionRectF. x= " + getX() + ", y= " + getY()
				+ ", left= " + getLeft() + ", top= " + getTop() + ", right= "
				+ getRight() + ", bottom= " + getBottom());

		return new RectF(getLeft(), getTop(), getRight(),
				getBottom());
	}

	/**
	 * In edit mode resizes to the edit border's absolute rectangle, either when visible or, while
	 * hidden, when the top child is an ItemVideoView.
	 */
	@Subscribe
	public void reLayout(
			ReLayoutRegionViewNotify reLayoutRegionViewNotify) {

		if (isInEditMode()) {

			if (getVisibility() == View.VISIBLE
					|| (getTopItemView() != null && getTopItemView() instanceof ItemVideoView)) {
				RectF clipBounds = pageView.getEditBorderView().getAbsRect();

				setLayoutParams(new AbsoluteLayout.LayoutParams(
						(int) clipBounds.width(), (int) clipBounds.height(),
						(int) clipBounds.left, (int) clipBounds.top));
			}

		}
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);

		// Clearing this stops showNext, so item views finishing after detach do not add new views.
		attached = false;
		Log.d("RegionView", "onDetachedFromWindow. [ this= " + this
				+ ", getChildAt(0)= " + getChildAt(0) + ", parent= "
				+ getParent());

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.i("RegionView", "onLayout. changed, left=" + left + ", top=" + top
				+ ", right=" + right + ", bottom=" + bottom + ", Thread="
				+ Thread.currentThread());
		if (borderDrawable != null) {
			// Only the current drawable is resized; a later updateBorder replaces it with one
			// sized from bound.
			borderDrawable.setBounds(0, 0, right - left, bottom - top);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first so the border is painted over them.
		super.dispatchDraw(canvas);
		Log.i("dispatchDraw", "onDraw. canvas type=" + realAnimationType);

		updateBorder();

		if (borderDrawable != null) {
			borderDrawable.draw(canvas);
		}

	}

	/**
	 * Takes effect at the next applyRegionLayout; the adapter keeps the rate it was built with.
	 */
	public void setRate(float rate) {
		this.rate = rate;
	}

	/**
	 * Adds a fresh view for the index on top of existing children, no recycling. A negative index,
	 * the current index or an empty adapter is ignored unless forceShow is set; an index at or
	 * past the count wraps to 0, so 4 with 4 items shows item 0.
	 */
	public void setDisplayedChild(int displayedChild) {
		Log.i("RegionView", "setDisplayedChild. displayedChild="
				+ displayedChild + ", mDisplayedChild= "
				+ this.displayedChild);

		if (displayedChild < 0 || displayedChild == this.displayedChild
				|| getAdapter().getCount() == 0) {
			Log.i("RegionView",
					"setDisplayedChild. do nothing, displayedChild="
							+ displayedChild + ", child count= "
							+ getAdapter().getCount());
			if (!forceShow)
				return;
		}

		if (displayedChild >= getAdapter().getCount()) {
			this.displayedChild = 0;
		} else {
			this.displayedChild = displayedChild;
		}

		addView(getAdapter().getView(this.displayedChild, null, null));

		// only mark the last view to be the top view
		markTopItemView();

		// singleline_scroll regions always treat their first text item as top and record its index
		// as displayedChild, whichever view was just added.
		if (region.type.equals("singleline_scroll")) {

			int textItemIndex = findTextItemIndex();
			setTopItemByIndex(textItemIndex);
			this.displayedChild = textItemIndex;
		}

		Log.d("RegionView", "setDisplayedChild. mIsInEditMode=" + editMode);

		// In edit mode older children stay so the editor can still see them; otherwise only the
		// new view remains.
		if (editMode) {
			EventBus.getDefault().post(
					new EditRegionInfo(region, this.displayedChild,
							RegionView.this));
			EventBus.getDefault().post(
					new RegionViewDisplayChangedNotify());
		} else {
			removeStaleViews();
		}

	}

	/**
	 * Variant for singleline_scroll regions: there is no same-index skip and no forceShow, and the
	 * built view is added only when isFirstItem is true, otherwise it is dropped and only markings
	 * and events change.
	 */
	public void setLineScrollDisplayedChild(int displayedChild) {
		Log.i("RegionView", "setDisplayedChild. displayedChild="
				+ displayedChild + ", mDisplayedChild= "
				+ this.displayedChild);

		if (displayedChild < 0 || getAdapter().getCount() == 0) {
			Log.i("RegionView",
					"setDisplayedChild. do nothing, displayedChild="
							+ displayedChild + ", child count= "
							+ getAdapter().getCount());
		} else {

			if (displayedChild >= getAdapter().getCount()) {
				this.displayedChild = 0;
			} else {
				this.displayedChild = displayedChild;
			}

			View child = getAdapter().getView(this.displayedChild, null, null);
			if (isFirstItem) {
				addView(child);
				Log.i("addView", "addView");
			}

			// only mark the last view to be the top view
			markTopItemView();

			if (region.type.equals("singleline_scroll")) {

				int textItemIndex = findTextItemIndex();
				setTopItemByIndex(textItemIndex);
				this.displayedChild = textItemIndex;
			}

			Log.d("RegionView", "setDisplayedChild. mIsInEditMode=" + editMode);

			if (editMode) {
				EventBus.getDefault().post(
						new EditRegionInfo(region, this.displayedChild,
								RegionView.this));
				EventBus.getDefault().post(
						new RegionViewDisplayChangedNotify());
			} else {
				removeStaleViews();
			}
		}
	}

	/**
	 * Like setDisplayedChild but never skips the current index, so it always re-adds that item's
	 * view; in edit mode it posts the same four-argument EditRegionInfo as showItemAt.
	 */
	public void setUndoDisplayedChild(int displayedChild) {
		Log.i("RegionView", "setDisplayedChild. displayedChild="
				+ displayedChild + ", mDisplayedChild= "
				+ this.displayedChild);

		if (displayedChild < 0 || getAdapter().getCount() == 0) {
			Log.i("RegionView",
					"setDisplayedChild. do nothing, displayedChild="
							+ displayedChild + ", child count= "
							+ getAdapter().getCount());
			if (!forceShow)
				return;
		}

		if (displayedChild >= getAdapter().getCount()) {
			this.displayedChild = 0;
		} else {
			this.displayedChild = displayedChild;
		}

		Log.i("setUndoDisplayedChild", this.displayedChild + "");

		addView(getAdapter().getView(this.displayedChild, null, null));

		// only mark the last view to be the top view
		markTopItemView();

		if (region.type.equals("singleline_scroll")) {

			int textItemIndex = findTextItemIndex();
			setTopItemByIndex(textItemIndex);
			this.displayedChild = textItemIndex;
		}

		Log.d("RegionView", "setUndoDisplayedChild. mIsInEditMode=" + editMode);

		if (editMode) {
			EventBus.getDefault().post(
					new EditRegionInfo(region, this.displayedChild,
							RegionView.this, false));
			EventBus.getDefault().post(
					new RegionViewDisplayChangedNotify());
		} else {
			removeStaleViews();
		}

	}

	/**
	 * Index of the first type 5 item, or the last index when there is none: [pic, video] gives 1
	 * and an empty list gives -1.
	 */
	private int findTextItemIndex() {
		for (int i = 0; i < region.items.size(); i++) {
			Item oneItem = region.items.get(i);

			if (oneItem.Type.equals("5")) {
				return i;
			}
		}

		return region.items.size() - 1;

	}

	private void setRegionHeight(int mRegionHeight) {
		this.regionHeight = mRegionHeight;
	}

	public void setRegionWidth(int mRegionWidth) {
		this.regionWidth = mRegionWidth;
	}

	public int getRegionWidth() {
		return regionWidth;
	}

	public int getRegionHeight() {
		return regionHeight;
	}

	public void setEditBorderView(EditBorderView editBorderView) {
		this.editBorderView = editBorderView;
	}

	public EditBorderView getEditBorderView() {
		return editBorderView;
	}

	/**
	 * Records the color as well as applying it, because the view background cannot be read back as
	 * an int; getBackgroundColor returns this record.
	 */
	public void setBackColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		setBackgroundColor(backgroundColor);

	}

	public int getBackgroundColor() {
		return this.backgroundColor;

	}

	/**
	 * Clears views and the displayed index but leaves region.items alone. displayedChild is reset
	 * first so the posted EditRegionInfo carries -1 and a later setDisplayedChild(0) is not
	 * skipped.
	 */
	public void resetRegion() {
		displayedChild = -1;
		removeAllViews();

		Log.i("doUndoTypeEvent", "removeLastItemView");
		EventBus.getDefault().post(
				new RegionViewDisplayChangedNotify());

		EventBus.getDefault().post(new EditRegionInfo(region, displayedChild, RegionView.this));
		this.setBackColor(pageView.getNewBgColorOfRegionView());

	}

	public int getDisplayedChild() {
		return this.displayedChild;
	}

	public void setActivity(AdvancedActivity advancedActivity) {
		this.activity = advancedActivity;
	}

	/**
	 * Only stores the flag; no views change until the next display call, prune or finished item.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public int getRealAnimationType() {
		return realAnimationType;
	}

	public Region getRegion() {
		return region;
	}

	/**
	 * Draws the region border as a stroked rectangle, only for border widths 1 and 2. The stroke
	 * is inset by half its width so it lies fully inside: width 2 on 100 by 50 gives rect (1, 1,
	 * 99, 49).
	 */
	private class BorderDrawable extends Drawable {

		private RectF mRectF;
		private int borderWidth;
		private float inset = 0;

		public BorderDrawable(int width, int height, int borderWidth,
				int borderColor) {

			Log.d("RegionView", "borderWidth= " + borderWidth);
			this.borderWidth = borderWidth;

			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);

			// Wider borders leave the paint stroke and inset as they were; draw skips them, so
			// only the padding shows.
			if (borderWidth <= 2) {
				borderPaint.setStrokeWidth(borderWidth);
				inset = borderWidth / 2.0f;
			}

			mRectF = new RectF(inset, inset, width - inset, height - inset);

			Log.d("RegionView", "mRectF= " + mRectF);
		}

		@Override
		public void draw(Canvas canvas) {
			Log.d("RegionView", "mRectF= " + mRectF + ", canvas= " + canvas
					+ ", [" + canvas.getWidth() + ", " + canvas.getHeight());

			// bound.borderWidth is read again at draw time, so a drawable kept after the width
			// drops to 0 paints nothing.
			if (borderWidth <= 2
					&& Integer.valueOf(region.bound.borderWidth) != 0) {
				canvas.drawRect(mRectF, borderPaint);
			}
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		/**
		 * 0 equals PixelFormat.UNKNOWN, making no opacity claim to the framework.
		 */
		@Override
		public int getOpacity() {
			return 0;
		}

	}

	/**
	 * Receives every String posted on EventBus; only "RESIZE_VIDEO" in edit mode acts, passing the
	 * edit border's absolute rectangle to the top video view. In singleline_scroll regions
	 * getTopItemView returns null, so nothing happens.
	 */
	@Subscribe
	public void updateVideoSize(String data) {
		if (data.equals("RESIZE_VIDEO") && isInEditMode()) {
			if (getTopItemView() instanceof ItemVideoView) {

				RectF clipBounds = pageView.getEditBorderView().getAbsRect();

				((ItemVideoView) getTopItemView()).updateLayout(clipBounds);

			}
		}

	}

}
