/*
 * Lets the user get an image from the camera, the album or the album with cropping, or switch to
 * multi-line text editing, and passes the result to other screens over EventBus. Each picker goes
 * through PictureSelector and returns to onActivityResult with request code 111 when the host
 * intent asks to change an existing item, and 188 otherwise. Code 111 posts a ChangeItem carrying
 * the item position; code 188 posts a RegionData marked as go-words; both then finish the host
 * activity. onActivityCreated reads the arguments and intent extras before initViews, because the
 * hide flag sets the multi-line label's visibility and changeImage and the region size feed every
 * picker call.
 */
package com.evratia.ledmanager.app.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ChangeItem;
import com.evratia.ledmanager.app.model.RegionData;
import com.evratia.ledmanager.app.terminalEditProgram.SingleTextEditActivity;
import com.luck.picture.lib.PictureSelector;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RegionGoWordFragment extends Fragment implements View.OnClickListener {

	private View rootView;

	private TextView shotLabel;

	private TextView albumLabel;

	private TextView albumCropLabel;

	private TextView multiLineTextLabel;

	/**
	 * Passed to every picker call as its preselected media and replaced by each successful result.
	 */
	private List<com.luck.picture.lib.entity.LocalMedia> selectedMedia = new ArrayList<>();

	/**
	 * Read from the host intent; in every picker call it picks selection mode 1 over 2 and request
	 * code 111 over 188.
	 */
	private boolean changeImage = false;

	private int itemPosition = 0;

	/**
	 * Region size from the host intent, 128 by 128 when the extras are missing; used only as the
	 * crop aspect ratio, so a 256 by 128 region gives a 2:1 crop frame.
	 */
	private int regionHeight;

	private int regionWidth;

	private int themeStyle;

	private boolean hideMultiLineText;

	/**
	 * Without arguments hideMultiLineText is false, so the multi-line label shows.
	 */
	public RegionGoWordFragment() {
	}

	/**
	 * The flag travels in the arguments, which the framework hands back when it re-creates the
	 * fragment through the constructor above.
	 */
	public RegionGoWordFragment(boolean hideMultiLineText) {
		Bundle args = new Bundle();
		args.putBoolean("hide_multi_line_text", hideMultiLineText);
		setArguments(args);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.region_option_goword_layout, container, false);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick is ignored, leaving selectedMedia unchanged and the activity
		// open; unknown request codes are ignored too.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 111:
					selectedMedia = PictureSelector.obtainMultipleResult(data);
					saveAsChangedItem();
					break;
				case 188:
					selectedMedia = PictureSelector.obtainMultipleResult(data);
					saveAsSelectedRegion();
					break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readArguments();
		initViews();
		setListeners();
		initExtras();
	}

	private void readArguments() {
		themeStyle = R.style.picture_default_style;
		// A fragment built with the empty constructor has no arguments, and the null check then
		// yields false instead of failing.
		hideMultiLineText = getArguments() != null && getArguments().getBoolean("hide_multi_line_text");
		Intent intent = getActivity().getIntent();
		regionWidth = intent.getIntExtra("region_width", 128);
		regionHeight = intent.getIntExtra("region_height", 128);
		changeImage = intent.getBooleanExtra("action_change_img", false);
		itemPosition = intent.getIntExtra("item_position", 0);
	}

	private void initViews() {
		shotLabel = (TextView) rootView.findViewById(R.id.label_shot);
		albumLabel = (TextView) rootView.findViewById(R.id.label_album);
		albumCropLabel = (TextView) rootView.findViewById(R.id.label_album_crop);
		multiLineTextLabel = (TextView) rootView.findViewById(R.id.label_multi_line_text);
		if (hideMultiLineText) {
			multiLineTextLabel.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		shotLabel.setOnClickListener(this);
		albumLabel.setOnClickListener(this);
		albumCropLabel.setOnClickListener(this);
		multiLineTextLabel.setOnClickListener(this);
	}

	private void initExtras() {

	}

	private void saveAsChangedItem() {
		// Posts the picked media together with itemPosition from the host intent, then closes the
		// activity.
		EventBus.getDefault().post(new ChangeItem(selectedMedia, itemPosition));
		getActivity().finish();
	}

	private void saveAsSelectedRegion() {
		RegionData regionData = new RegionData();
		// This flag is what sets this event apart from the RegionData that
		// RegionImageOptionFragment posts.
		regionData.setGoWords(true);
		regionData.setLocalMedias(selectedMedia);
		EventBus.getDefault().post(regionData);
		getActivity().finish();
	}

	// pick images from the album; the result comes back as 111 when changing an item, else 188
	public void openAlbum() {
		// Cropping is off here, so the picked image keeps its own proportions, unlike with
		// openCamera and openAlbumCrop.
		PictureSelector.create(this)
				.openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
				.theme(themeStyle)
				.maxSelectNum(1)
				.selectionMode(changeImage ? 1 : 2)
				.previewImage(true)
				.previewVideo(true)
				.isCamera(false)
				.previewEggs(true)
				.enableCrop(false)
				.isZoomAnim(true)
				.glideOverride(160, 160)
				.selectionMedia(selectedMedia)
				.isGif(false)
				.forResult(changeImage ? 111 : 188);
	}

	// take a photo, cropped to the region's size
	public void openCamera() {
		PictureSelector.create(this)
				.openCamera(com.luck.picture.lib.config.PictureMimeType.ofAll())
				.theme(themeStyle)
				.maxSelectNum(1)
				.selectionMode(changeImage ? 1 : 2)
				.previewImage(true)
				.previewVideo(true)
				.previewEggs(true)
				.withAspectRatio(regionWidth, regionHeight)
				.enableCrop(true)
				.isZoomAnim(true)
				.freeStyleCropEnabled(true)
				.showCropGrid(true)
				.hideBottomControls(true)
				.showCropFrame(false)
				.circleDimmedLayer(true)
				.compress(false)
				.glideOverride(160, 160)
				.videoQuality(0)
				.selectionMedia(selectedMedia)
				.isGif(false)
				.forResult(changeImage ? 111 : 188);
	}

	// pick images from the album, cropped to the region's size
	public void openAlbumCrop() {
		PictureSelector.create(this)
				.openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
				.theme(themeStyle)
				.maxSelectNum(1)
				.selectionMode(changeImage ? 1 : 2)
				.previewImage(true)
				.previewVideo(true)
				.isCamera(false)
				.previewEggs(true)
				.enableCrop(true)
				.compress(false)
				.freeStyleCropEnabled(true)
				.withAspectRatio(regionWidth, regionHeight)
				.showCropGrid(true)
				.hideBottomControls(true)
				.isZoomAnim(true)
				.circleDimmedLayer(true)
				.showCropFrame(true)
				.glideOverride(160, 160)
				.selectionMedia(selectedMedia)
				.isGif(false)
				.forResult(changeImage ? 111 : 188);
	}

	/**
	 * Written only in onClick, always as 5, just before it is sent as the itemType extra.
	 */
	private int itemType;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.label_shot:
				openCamera();
				break;
			case R.id.label_album:
				openAlbum();
				break;
			case R.id.label_album_crop:
				openAlbumCrop();
				break;
			case R.id.label_multi_line_text:
				RegionData regionData = new RegionData();
				regionData.setItemType(5);
				itemType = 5;
				// Leaves the picker flow entirely: it starts SingleTextEditActivity with item type
				// 5 and the singleline_scroll flag set, then finishes the host activity so that
				// activity does not stay behind the editor.
				Intent intent = new Intent(getActivity(), SingleTextEditActivity.class);
				intent.putExtra("itemType", itemType);
				intent.putExtra("singleline_scroll", true);
				getActivity().startActivity(intent);
				getActivity().finish();
				break;
			default:
				break;
		}
	}
}
