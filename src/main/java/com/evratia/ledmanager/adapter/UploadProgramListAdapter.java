/*
 * Drives an expandable list for building an upload. Each group row shows a ProgramItem's title
 * with delete, move-up and move-down buttons; these edit the caller's list in place and then call
 * notifyDataSetChanged. Each group's single child is an editor built fresh on every bind and
 * chosen by the item's type. The editor casts the item's property to the matching class, binds its
 * widgets, attaches listeners that write user edits straight into that property, and then shows
 * the stored values. Text editors also share one PropertyCommon for the page background, and
 * picture editors decode a thumbnail on a worker thread and post it back through a Handler.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.ui.ColorSeekBar;
import com.evratia.ledmanager.ui.CustomerSpinner;
import com.evratia.ledmanager.upload.PropertyCommon;
import com.evratia.ledmanager.upload.PropertyItem;
import com.evratia.ledmanager.upload.PropertyMultiLineText;
import com.evratia.ledmanager.upload.PropertyPicture;
import com.evratia.ledmanager.upload.PropertyVedio;
import com.evratia.ledmanager.util.CommonUtils;

import java.util.ArrayList;

/**
 * Expandable list where each group is one ProgramItem and each group has exactly one child: an
 * editor for that item's property, picked by its type.
 */
public class UploadProgramListAdapter extends BaseExpandableListAdapter{

	/**
	 * Created once from the constructor's context and used for the group rows and every editor
	 * layout.
	 */
	private LayoutInflater inflater;

	/**
	 * Each item's property must be an instance of the class its type selects, because the editors
	 * cast it without checking.
	 */
	private ArrayList<ProgramItem> items;
	private Context context;

	/**
	 * The list is kept by reference, so the delete and move buttons change the caller's list
	 * directly.
	 */
	public UploadProgramListAdapter(Context context, ArrayList<ProgramItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public ProgramItem getGroupItem(int position) {
		// An out-of-range position throws IndexOutOfBoundsException, as ArrayList.get does.
		return items.get(position);
	}

	/**
	 * A null list becomes an empty one, so getGroupCount never has to check for null.
	 */
	public void setItems(ArrayList<ProgramItem> items) {
		if (items != null) {
			this.items = items;
		} else {
			// This new list is not shared with the caller, so later button edits on it are not
			// seen outside the adapter.
			this.items = new ArrayList<UploadProgramListAdapter.ProgramItem>();
		}
	}

	/**
	 * setItems alone does not redraw. This variant also notifies the list, so use it once the
	 * adapter is attached.
	 */
	public void updateItems(ArrayList<ProgramItem> items) {
		setItems(items);
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child object is exposed; getChildView reads the group's ProgramItem directly by
		// position.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A new holder is built on every call, so the recycled convertView is never reused. Type 1 is
	 * picture, 2 is video and 3 is text; any other type returns convertView exactly as it was
	 * passed in.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// If a property cast fails, the text and picture holders catch the exception and still
		// return a root view. The video holder lets the exception propagate out of this method.
		switch (getGroupItem(groupPosition).type) {
		case 1:
			convertView = new PictureItemHolder(groupPosition).getRootView();
			break;
		case 2:
			convertView = new VideoItemHolder(groupPosition).getRootView();
			break;
		case 3:
			convertView = new TextItemHolder(groupPosition).getRootView();
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Every group expands to exactly one editor row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	/**
	 * IDs are group positions, so after a move or delete an ID belongs to whichever item now sits
	 * at that position.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		// Group rows are recycled: their views are looked up once and kept in a GroupHolder on the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.upload_program_group, null);
			holder = new GroupHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btn_item_delete);
			holder.moveUpButton = (Button) convertView.findViewById(R.id.btn_item_up);
			holder.moveDownButton = (Button) convertView.findViewById(R.id.btn_item_down);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		ProgramItem item = getGroupItem(position);
		// The title comes straight from the item, and a null title shows empty text.
		holder.titleView.setText(item.title);
		// Each listener captures the position at bind time. notifyDataSetChanged rebinds every
		// group, so the listeners are replaced with ones holding the new positions.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing an item shifts every later item up by one. The refresh rebinds their
				// buttons with the new positions.
				items.remove(position);
				notifyDataSetChanged();
			}
		});
		holder.moveUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first item has nothing above it, so the swap is skipped.
				if (position != 0) {
					// Swaps with the item above. At position 2, items 1 and 2 trade places, and
					// the moved item becomes position 1.
					ProgramItem upItem = items.get(position - 1);
					items.set(position - 1, items.get(position));
					items.set(position, upItem);
					notifyDataSetChanged();
				}
			}
		});

		holder.moveDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last item has nothing below it, so the swap is skipped.
				if (position != items.size() - 1) {
					// Swaps with the item below. At position 0 in a three-item list, items 0 and 1
					// trade places.
					ProgramItem downItem = items.get(position + 1);
					items.set(position + 1, items.get(position));
					items.set(position, downItem);
					notifyDataSetChanged();
				}
			}
		});

		// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned whether or not
		// a button is shown.
		if (position == 0) {
			holder.moveUpButton.setVisibility(View.INVISIBLE);
		} else {
			holder.moveUpButton.setVisibility(View.VISIBLE);
		}
		// A single-item list hides both buttons, since position 0 is also the last position.
		if (position == items.size() - 1) {
			holder.moveDownButton.setVisibility(View.INVISIBLE);
		} else {
			holder.moveDownButton.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a group row's title and three buttons, so recycled rows skip findViewById.
	 */
	class GroupHolder {
		TextView titleView;
		Button deleteButton;
		Button moveUpButton;
		Button moveDownButton;
	}

	/**
	 * Editor for a PropertyMultiLineText. Every widget change is written straight into the
	 * property, so there is no separate save step.
	 */
	public class TextItemHolder {
		/**
		 * Set by getRootView on first use. bindListeners reads it to show or hide the centre-align
		 * row.
		 */
		private View rootView;
		private TableLayout table;
		private CheckBox leftMoveCheck;
		private CheckBox upMoveCheck;
		private CheckBox headTailCheck;
		private CheckBox centerAlignCheck;
		private CustomerSpinner fontSpinner;
		private CustomerSpinner fontSizeSpinner;
		private CheckBox boldCheck;
		private CheckBox italicCheck;
		private CheckBox underlineCheck;
		private CustomerSpinner textColorSpinner;
		private CustomerSpinner backColorSpinner;
		private EditText durationEdit;
		
		private int fontIndex = 0;
		/**
		 * The last colours picked in the spinners, kept as Android ARGB ints. Both start as white.
		 */
		private int textColorValue = Color.WHITE;
		private int backColorValue = Color.WHITE;
		
		/**
		 * This is the item's own property object, so edits made here are seen by whatever reads
		 * items later.
		 */
		private PropertyMultiLineText textProperty;
		/**
		 * The property must be set before the listeners run, because they write to it. Listeners
		 * are bound before fillValues, so setting the duration text writes materialDuration back
		 * again ("5000" becomes "5", then "5000"). Exceptions are swallowed, and getRootView still
		 * returns whatever was bound up to that point.
		 */
		public TextItemHolder(int index) {
			try {
				// The property is read before anything is inflated. A failed cast skips all
				// binding, and getChildView then inflates a bare layout through getRootView.
				textProperty = (PropertyMultiLineText) items.get(index).property;
				bindViews(getRootView());
				bindListeners();
				fillValues();
			} catch (Exception ex) {
			}
		}

		private void bindViews(View rootView) {
			// Looks up every widget in the given root. The parameter hides the field of the same
			// name.
			table = (TableLayout) rootView.findViewById(R.id.tl_table);
			leftMoveCheck = (CheckBox) rootView
					.findViewById(R.id.cb_left_move);
			headTailCheck = (CheckBox) rootView
					.findViewById(R.id.cb_head_tail_conn);
			upMoveCheck = (CheckBox) rootView
					.findViewById(R.id.cb_up_move);
			centerAlignCheck = (CheckBox) rootView
					.findViewById(R.id.cb_centeral_align);
			fontSpinner = (CustomerSpinner) rootView
					.findViewById(R.id.spinner_text_font);
			fontSizeSpinner = (CustomerSpinner) rootView
					.findViewById(R.id.spinner_font_size);
			boldCheck = (CheckBox) rootView
					.findViewById(R.id.cb_font_bold);
			italicCheck = (CheckBox) rootView
					.findViewById(R.id.cb_font_italic);
			underlineCheck = (CheckBox) rootView
					.findViewById(R.id.cb_font_underline);
			textColorSpinner = (CustomerSpinner) rootView
					.findViewById(R.id.spinner_text_color);
			backColorSpinner = (CustomerSpinner) rootView
					.findViewById(R.id.spinner_back_color);
			durationEdit = (EditText) rootView
					.findViewById(R.id.et_during);
		}

		private void bindListeners() {
			// Toggling this box does not recompute centeralAlign, so that value keeps whatever the
			// centre-align box last wrote.
			upMoveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// isScroll is stored as "1" or "0". While scrolling upward is on, the
					// centre-align row is hidden but keeps its space.
					textProperty.isScroll = String.valueOf(isChecked?1:0);
					if(isChecked) {
						// Uses the field rootView, so getRootView must already have run; the
						// constructor ensures this.
						rootView.findViewById(R.id.ll_centeral_align).setVisibility(View.INVISIBLE);
					} else {
						rootView.findViewById(R.id.ll_centeral_align).setVisibility(View.VISIBLE);
					}
				}
			});
			centerAlignCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// centeralAlign is "1" only when upward scrolling is also checked.
					int isCheck = (upMoveCheck.isChecked() && isChecked)?1:0;
					textProperty.centeralAlign = String.valueOf(isCheck);
				}
			});
			fontSpinner
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position indexes fontNames, so the spinner must be filled from that same
							// array, as fillValues does.
							textProperty.logFontlfFaceName = fontNames[position].toString();
						}
					});
			fontSizeSpinner
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Integer arithmetic truncates the result, for example 12 gives 1164 /
							// 72 = 16 and 72 gives 97.
							int ins = Integer.parseInt(fontSizes[position]);
							// font scale value.
							textProperty.logFontIfHeight = String.valueOf((ins * 97) / 72);
						}
					});
			boldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// 700 is bold weight and 400 is normal weight.
					textProperty.logFontlfWeight = String.valueOf(isChecked ? 700 : 400);
				}
			});
			italicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Italic and underline use the same "1" or "0" encoding as the other flags.
					textProperty.logFontlfItalic = String.valueOf(isChecked ? 1 : 0);
				}
			});
			underlineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					textProperty.logFontlfUnderline = String.valueOf(isChecked?1:0);
				}
			});
			textColorSpinner
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The spinner position indexes colorValues, so the entries of
							// R.array.text_color must be in the same order. The hex string
							// includes alpha, for example Color.RED gives "0xFFFF0000".
							textColorValue = colorValues[position];
							textProperty.textColor = "0x" + Integer.toHexString(textColorValue).toUpperCase();
						}
					});
			backColorSpinner
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The same colour list feeds both spinners, so the same index rule applies
					// here.
					backColorValue = colorValues[position];
					// This writes to the adapter-wide commonProperties, so every text editor
					// shares the same page background.
					commonProperties.pageBgColor = "0x" + Integer.toHexString(backColorValue).toUpperCase();
				}
			});
			durationEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					String data = s.toString();
					// Seconds typed by the user become milliseconds by appending "000": "5" gives
					// "5000", and empty text gives "000".
					textProperty.materialDuration = data + "000";
				}
			});
		}

		/**
		 * Defaults are font 0, size index 6 ("16"), text colour index 4 (WHITE in colorValues) and
		 * background index 0 (BLACK).
		 */
		private void fillValues() {
			// Spinner contents come from the adapter's static arrays, which the item-click
			// listeners index by position.
			fontSpinner.setItems(fontNames);
			fontSpinner.selectItem(0, true);
			
			fontSizeSpinner.setItems(fontSizes);
			// Index 6 of fontSizes is "16", which the size listener stores as 16 * 97 / 72 = 21.
			fontSizeSpinner.selectItem(6, true);
			
			textColorSpinner.setItemsResource(R.array.text_color);
			textColorSpinner.selectItem(4, true);
			
			backColorSpinner.setItemsResource(R.array.text_color);
			backColorSpinner.selectItem(0, true);
			
			// materialDuration must parse as an int. It is shown in whole seconds, truncated, so
			// 2500 shows "2".
			int duration = Integer.parseInt(textProperty.materialDuration);
			durationEdit.setText((duration / 1000) +"");
		}

		/**
		 * The layout is inflated once, on first access, with no parent.
		 */
		public View getRootView() {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.upload_program_multi_line_text,
						null);
			}
			return rootView;
		}
	}
	
	/**
	 * Editor for a PropertyVedio. There is no try/catch here, so any exception reaches
	 * getChildView.
	 */
	public class VideoItemHolder {
		private View rootView;
		private TableLayout table;
		private TextView durationText;
		private ColorSeekBar volumeSeek;
		private TextView volumeText;
		private ColorSeekBar alphaSeek;
		private TextView alphaText;
		private CheckBox keepAsCheck;
		private ImageView thumbView;
		private TextView videoSizeText;
		private Bitmap thumbBitmap;
		private PropertyVedio videoProperty;
		/**
		 * Unlike the text and picture editors, the video editor shows the duration read-only, and
		 * it cannot be edited here.
		 */
		public VideoItemHolder(int index) {
			// This cast is not inside a try, so a mismatched property throws ClassCastException
			// out of getChildView.
			videoProperty = (PropertyVedio) items.get(index).property;
			bindViews(getRootView());
			bindListeners();
			fillValues();
		}

		private void bindViews(View rootView) {
			table = (TableLayout) rootView.findViewById(R.id.tl_table);
			this.durationText = (TextView) rootView.findViewById(R.id.tv_vedio_during);
			this.videoSizeText = (TextView) rootView.findViewById(R.id.tv_vedio_wh);
			this.volumeSeek = (ColorSeekBar) rootView.findViewById(R.id.sb_vedio_volume);
			this.volumeText = (TextView) rootView.findViewById(R.id.tv_vedio_volume);
			this.alphaSeek = (ColorSeekBar) rootView.findViewById(R.id.sb_file_alpha);
			this.alphaText = (TextView) rootView.findViewById(R.id.tv_file_alpha);
			this.keepAsCheck = (CheckBox) rootView.findViewById(R.id.cb_reserve_as);
			this.thumbView = (ImageView) rootView.findViewById(R.id.iv_thumb);
		}

		private void bindListeners() {
			alphaSeek
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							// Progress is stored as a fraction, for example 45 gives "0.45", and
							// shown as "45%".
							videoProperty.materialAlhpa = String.valueOf(progress * 1.0f/100.0f);
							alphaText.setText(progress + "%");
						}
					});
			volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Volume uses the same scale: 80 gives "0.8".
					videoProperty.volume = String.valueOf(progress * 1.0f/100.0f);
					volumeText.setText(progress + "%");
				}
			});
			keepAsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// reserveAs is stored as "1" when checked and "0" otherwise, the same encoding
					// the picture editor uses.
					videoProperty.reserveAs = String.valueOf(isChecked?1:0);
				}
			});
		}

		private void fillValues() {
			// Shown as width*height; for example, 1920 and 1080 give "1920*1080".
			videoSizeText.setText(videoProperty.vedioWidth + "*" + videoProperty.vedioHeight);
			// materialDuration must parse as a long.
			durationText.setText(CommonUtils.formatDuration(Long.parseLong(videoProperty.materialDuration)));
		}

		public View getRootView() {
			// Inflated once per holder. Since getChildView builds a new holder each time, every
			// bind inflates a new video layout.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.upload_program_video,
						null);
			}
			return rootView;
		}

		/**
		 * A no-argument Handler binds to the looper of the thread that builds the holder. Message
		 * 0 shows thumbBitmap if it has been set.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 0:
					if (thumbBitmap != null) {
						thumbView.setImageBitmap(thumbBitmap);
					}
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * Editor for a PropertyPicture, with a thumbnail loaded in the background.
	 */
	public class PictureItemHolder {
		private View rootView;
		private TableLayout table;
		private TextView sizeText;
		private ColorSeekBar alphaSeek;
		private TextView alphaText;
		private CheckBox keepAsCheck;
		private EditText durationEdit;
		private ImageView thumbView;
				
		private Bitmap thumbBitmap;
		private PropertyPicture pictureProperty;
		
		/**
		 * Uses the same order as the other editors and then starts the thumbnail load. Any
		 * exception is printed, and the holder keeps whatever it had bound.
		 */
		public PictureItemHolder(int index) {
			try {
				ProgramItem item = items.get(index);
				// The cast comes before any view work, so a mismatched property skips binding and
				// the thumbnail load.
				pictureProperty = (PropertyPicture) item.property;
				bindViews(getRootView());
				bindListeners();
				fillValues();
				// The thumbnail load starts last, so thumbView is already bound when the result is
				// posted.
				loadThumbnail(item.path);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private void bindViews(View rootView) {
			table = (TableLayout) rootView.findViewById(R.id.tl_table);
			sizeText = (TextView) rootView.findViewById(R.id.tv_pic_wh);
			alphaSeek = (ColorSeekBar) rootView.findViewById(R.id.sb_file_alpha);
			alphaText = (TextView) rootView.findViewById(R.id.tv_file_alpha);
			keepAsCheck = (CheckBox) rootView.findViewById(R.id.cb_reserve_as);
			durationEdit = (EditText) rootView.findViewById(R.id.et_during);
			thumbView = (ImageView) rootView.findViewById(R.id.iv_thumb);
		}
		
		private void fillValues() {
			// materialDuration must parse as an int; "12000" shows "12".
			int duration = Integer.parseInt(pictureProperty.materialDuration);
			durationEdit.setText((duration / 1000)+ "");
			// Example: 800 and 600 give "800*600".
			sizeText.setText(pictureProperty.pictureWidth + "*" + pictureProperty.pictureHeight);
		}

		private void bindListeners() {
			alphaSeek
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							alphaText.setText(progress + "%");
							// This reads the same value as progress: 30 gives "0.3".
							pictureProperty.materialAlhpa = String.valueOf(alphaSeek.getProgress() * 1.0f/100.0f);
						}
					});
			keepAsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					pictureProperty.reserveAs = String.valueOf(isChecked?1:0);
				}
			});
			durationEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Seconds are stored as milliseconds by appending "000": "8" gives "8000".
					pictureProperty.materialDuration = s.toString() + "000";
				}
			});
		}

		public View getRootView() {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.upload_program_picture,
						null);
			}
			return rootView;
		}
		
		/**
		 * Each call starts a new thread so decoding stays off the UI thread. The bitmap is passed
		 * back through the field, and message 1 asks the handler to show it on its own thread.
		 */
		public void loadThumbnail(final String path) {
			// Java runs field initializers before the constructor body, so handler is already set
			// when the constructor calls this method.
			try {
				// A failure to start the thread is caught and printed. Exceptions thrown inside
				// run are not caught here.
				new Thread() {
					@Override
					public void run() {
						// Runs on the worker thread. A null result leaves the thumbnail unchanged,
						// because the handler checks for null.
						thumbBitmap = CommonUtils.decodeScaledBitmap(path, 100.0F, 100.0F);
						// The value 1 matches the handler's case 1. The message is queued to the
						// handler's looper, so the view is touched only on that thread.
						handler.obtainMessage(1).sendToTarget();
					};
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 

		/**
		 * This is bound to the constructing thread's looper, so the holder must be built on a
		 * thread that has one, such as the UI thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (thumbBitmap != null) {
						thumbView.setImageBitmap(thumbBitmap);
					}
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * Plain data with public fields. type picks the editor, property must be the subclass that
	 * editor expects, and only the picture editor reads path, for its thumbnail.
	 */
	public static class ProgramItem {
		/**
		 * program name
		 */
		public String title;
		/**
		 * program type
		 */
		public int type;
		/**
		 * program content item (subclass PropertyItem)
		 * @see {@link PropertyItem}
		 * @see {@link PropertyPicture}
		 * @see {@link PropertyMultiLineText}
		 * @see {@link PropertyVedio}
		 */
		public PropertyItem property;
		/**
		 * material path
		 */
		public String path;
	}

	/**
	 * Face names stored as they are in logFontlfFaceName. The font spinner shows them in this
	 * order.
	 */
	public final static String[] fontNames = new String[] {"宋体","黑体","楷体","隶书", "仿宋"};
	/**
	 * Point sizes are kept as strings so the spinner can show them. The size listener parses each
	 * one, so every entry must be a plain integer.
	 */
	public final static String[] fontSizes = new String[] {"8","9", "10", "11", "12",
			"14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72", "128" };
	/**
	 * The order of these values must match the entries of R.array.text_color, because spinner
	 * positions index this array.
	 */
	public final static int[] colorValues = new int[] {
		Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY,
		Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
		Color.YELLOW, Color.CYAN, Color.MAGENTA };
	/**
	 * One PropertyCommon per adapter, created with it and never replaced, so all text editors
	 * write the same pageBgColor.
	 */
	private PropertyCommon commonProperties = new PropertyCommon();
	
}
