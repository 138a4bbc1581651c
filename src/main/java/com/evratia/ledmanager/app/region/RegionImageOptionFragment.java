/*
 * Offers camera, album, cropped-album and video choices for an image or video region, runs the
 * chosen one through PictureSelector and posts the result on EventBus before finishing the host
 * activity. regionType from the arguments decides which labels show, while the region size,
 * changeImage and the item position come from the host intent. Every picker uses request code 111
 * when changing an existing item and 188 otherwise. onActivityResult turns 111 into a ChangeItem
 * with the item position and 188 into a plain RegionData holding the media. onActivityCreated
 * reads these values before initViews so that visibility uses the right regionType.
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
import com.luck.picture.lib.PictureSelector;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RegionImageOptionFragment extends Fragment implements View.OnClickListener {

	private TextView shotLabel;

	private TextView albumLabel;

	private TextView albumCropLabel;

	private TextView videoLabel;

	private View rootView;

	/**
	 * Given to each picker as its preselected media and replaced by each successful result before
	 * that result is posted.
	 */
	private List<com.luck.picture.lib.entity.LocalMedia> selectedMedia = new ArrayList<>();

	/**
	 * Drives both the selection mode (1 instead of 2) and the request code (111 instead of 188) in
	 * all four picker calls.
	 */
	private boolean changeImage = false;

	private int itemPosition = 0;

	/**
	 * Used only as the crop aspect ratio in openCamera and openAlbumCrop; a 256 by 128 region
	 * yields a 2:1 crop frame.
	 */
	private int regionHeight;

	private int regionWidth;

	private int themeStyle;

	private int regionType;

	/**
	 * Without arguments regionType is 0, which matches neither branch in initViews, so the layout's
	 * own visibility applies.
	 */
	public RegionImageOptionFragment() {

	}

	/**
	 * regionType travels in the arguments, which the framework hands back when it re-creates the
	 * fragment through the constructor above.
	 */
	public RegionImageOptionFragment(int regionType) {
		Bundle args = new Bundle();
		args.putInt("region_type", regionType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.region_option_album_layout, container, false);

		// Listeners are attached here, and initViews later looks the same views up again only to
		// set visibility, so taps work even for a regionType that changes no visibility.
		rootView.findViewById(R.id.label_shot).setOnClickListener(this);
		rootView.findViewById(R.id.label_album).setOnClickListener(this);
		rootView.findViewById(R.id.label_album_crop).setOnClickListener(this);
		rootView.findViewById(R.id.label_video).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves selectedMedia as it was and the activity open; other request
		// codes are ignored.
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
	}

	private void initViews() {
		shotLabel = (TextView) rootView.findViewById(R.id.label_shot);
		albumLabel = (TextView) rootView.findViewById(R.id.label_album);
		albumCropLabel = (TextView) rootView.findViewById(R.id.label_album_crop);
		videoLabel = (TextView) rootView.findViewById(R.id.label_video);

		// 3: image region, 4: video region
		if (regionType == 3) {
			// An image region offers the three image sources and hides video; a video region,
			// handled below, does the reverse.
			shotLabel.setVisibility(View.VISIBLE);
			albumLabel.setVisibility(View.VISIBLE);
			albumCropLabel.setVisibility(View.VISIBLE);
			videoLabel.setVisibility(View.GONE);

		} else {
			if (regionType == 4) {
				shotLabel.setVisibility(View.GONE);
				albumLabel.setVisibility(View.GONE);
				albumCropLabel.setVisibility(View.GONE);
				videoLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	private void readArguments() {
		themeStyle = R.style.picture_default_style;
		regionType = getArguments() == null ? 0 : getArguments().getInt("region_type");
		// The values below come from the hosting activity's intent, not from fragment arguments.
		// Missing extras give a 128 x 128 region, a new region rather than a change, and item 0.
		Intent intent = getActivity().getIntent();
		regionWidth = intent.getIntExtra("region_width", 128);
		regionHeight = intent.getIntExtra("region_height", 128);
		changeImage = intent.getBooleanExtra("action_change_img", false);
		itemPosition = intent.getIntExtra("item_position", 0);
	}

	private void saveAsSelectedRegion() {
		RegionData regionData = new RegionData();
		// No flag or item type is set here, unlike the go-word fragment's event, so the receiver
		// gets only the media list.
		regionData.setLocalMedias(selectedMedia);
		EventBus.getDefault().post(regionData);
		getActivity().finish();
	}

	private void saveAsChangedItem() {
		EventBus.getDefault().post(new ChangeItem(selectedMedia, itemPosition));
		getActivity().finish();
	}

	// pick images from the album; the result comes back as 111 when changing an item, else 188
	public void openAlbum() {
		// This is the only image picker that allows GIFs; both cropping pickers turn them off, and
		// cropping is off here, so images keep their proportions.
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
				.isGif(true)
				.forResult(changeImage ? 111 : 188);
	}

	// take a photo, cropped to the region's size
	public void openCamera() {
		PictureSelector.create(this)
				.openCamera(com.luck.picture.lib.config.PictureMimeType.ofAll())
				.isGif(false)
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
				.forResult(changeImage ? 111 : 188);
	}

	// pick images from the album, cropped to the region's size
	public void openAlbumCrop() {
		PictureSelector.create(this)
				.openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
				.isGif(false)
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
				.forResult(changeImage ? 111 : 188);
	}

	// pick a video
	public void openVideo() {
		// Opens the gallery filtered to videos with the in-gallery camera enabled; no crop or
		// aspect ratio is applied.
		PictureSelector.create(this)
				.openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
				.theme(themeStyle)
				.maxSelectNum(1)
				.selectionMode(changeImage ? 1 : 2)
				.previewImage(true)
				.previewVideo(true)
				.isCamera(true)
				.previewEggs(true)
				.enableCrop(false)
				.isZoomAnim(true)
				.glideOverride(160, 160)
				.selectionMedia(selectedMedia)
				.videoQuality(1)
				.forResult(changeImage ? 111 : 188);
	}

	@Override
	public void onClick(View view) {
		// Each label opens its own picker; which labels are visible was already settled by
		// regionType in initViews.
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
			case R.id.label_video:
				openVideo();
				break;
			default:
				break;
		}
	}
}
