/*
 * Lists terminals with a check box each, for choosing where to upload a program, and keeps the
 * checked flags in a map keyed by row index. The map is filled with false for every terminal at
 * construction and gains false entries when notifyDataSetChanged sees more terminals than flags;
 * the adapter itself only adds entries. The program's local file name is read from the upload task
 * at construction.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.upload.UploadProgram;

import java.util.ArrayList;
import java.util.HashMap;

public class TerminalSelectAdapter extends BaseAdapter{
	private ArrayList<LedTerminateInfo> terminals;
	private LayoutInflater inflater = null;
	/**
	 * Maps a row index to its checked flag; getCheckedStates hands out this same map, so changes
	 * made through it show on the next bind.
	 */
	private HashMap<Integer, Boolean> checkedStates;
	private UploadProgram uploadProgram;
	private String programFileName;

	private Context context;

	public TerminalSelectAdapter(ArrayList<LedTerminateInfo> terminals,Context context,UploadProgram uploadProgram) {
		this.context = context;
		this.terminals = terminals;
		inflater = LayoutInflater.from(context);
		checkedStates = new HashMap<Integer, Boolean>();
		initCheckedStates();	
		this.uploadProgram = uploadProgram;
		// uploadProgram must carry a file task with a local file at this point, or construction
		// fails.
		programFileName = uploadProgram.getVsnFileTask().getLocalFile().getName();
	}

	private void initCheckedStates(){
		for(int i=0;i<terminals.size();i++){
			checkedStates.put(i, false);
		}
	}
	public HashMap<Integer, Boolean> getCheckedStates(){
		return checkedStates;
	}
	/**
	 * Swapping the list adds no flags; notifyDataSetChanged does that for new positions.
	 */
	public void setTerminals(ArrayList<LedTerminateInfo> terminals){
		this.terminals = terminals;
	}
	@Override
	public int getCount() {
		return terminals.size();
	}

	@Override
	public Object getItem(int position) {
		return terminals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TerminalSelectViewHolder termSelectVH = null;
		if(convertView == null){
			termSelectVH = new TerminalSelectViewHolder();
			convertView = inflater.inflate(R.layout.terminal_select_item, null);
			termSelectVH.nameText = (TextView) convertView.findViewById(R.id.item_tv);
			termSelectVH.existedText =  (TextView) convertView.findViewById(R.id.item_existed_tv);
			termSelectVH.checkBox = (CheckBox)convertView.findViewById(R.id.item_cb);
			termSelectVH.progressBar = (ProgressBar) convertView.findViewById(R.id.item_upload_pb);
			termSelectVH.progressText = (TextView) convertView.findViewById(R.id.item_pb_tv);
			convertView.setTag(termSelectVH);
		}else{
			termSelectVH = (TerminalSelectViewHolder) convertView.getTag();
		}
		//logic for set value
		termSelectVH.nameText.setText(terminals.get(position).getStrName()+"("+terminals.get(position).getIpAddress()+")");
		termSelectVH.existedText.setText("");
		// The lookup unboxes a Boolean, so every position needs a map entry before its row is
		// bound, which the constructor and notifyDataSetChanged provide.
		termSelectVH.checkBox.setChecked(getCheckedStates().get(position));
		
		termSelectVH.progressBar.setProgress(0);
		termSelectVH.progressText.setText(null);
		
		termSelectVH.ip = terminals.get(position).getIpAddress();
		
		termSelectVH.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Example: with 3 flags and 5 terminals, indices 3 and 4 get false; with fewer terminals
		// than flags, nothing is removed.
		if(terminals.size() > checkedStates.size()){
			for(int i=checkedStates.size();i < terminals.size();i ++)
				checkedStates.put(i, false);
		}

	}

	public static class TerminalSelectViewHolder {
		public String ip;
		public TextView nameText;
		public CheckBox checkBox;
		public TextView existedText;
		public ProgressBar progressBar;
		public TextView progressText;
		
	}
}
